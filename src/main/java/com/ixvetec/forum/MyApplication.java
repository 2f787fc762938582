/*
 * Sets up Fresco and ActiveAndroid when the process starts, and keeps a static reference to the
 * application so other code can reach its EventBus, the signed-in user's saved values and the
 * network type. Every user getter reads the "user_info" preferences again on each call, so a
 * sign-in or sign-out saved there shows on the next call. isLogin is derived from the stored uid.
 * The static methods dereference instance, so they need onCreate to have run first.
 */
package com.ixvetec.forum;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.activeandroid.ActiveAndroid;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixvetec.forum.entity.GoldLevelEntity;
import com.ixvetec.forum.entity.UserDataEntity;

import de.greenrobot.event.EventBus;

public class MyApplication extends Application {

    private static MyApplication instance;
    /**
     * A private bus, separate from EventBus.getDefault(): events posted here reach only
     * subscribers registered on getBus().
     */
    private EventBus bus = new EventBus();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the libraries start. Until this line runs, getBus and getNetworkType throw
        // NullPointerException.
        instance = this;
        Fresco.initialize(this);
        ActiveAndroid.initialize(this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static EventBus getBus() {
        return instance.bus;
    }

    /**
     * The signed-in user as the sign-in saved it; read again on every call.
     */
    private SharedPreferences userInfo() {
        return getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public boolean isLogin() {
        // A missing uid reads as 0, so no saved sign-in means not logged in. A stored 0 or a
        // negative uid counts the same.
        return getUid() > 0;
    }

    public int getUid() {
        return userInfo().getInt("uid", 0);
    }

    public String getUserName() {
        return userInfo().getString("user_name", "");
    }

    public UserDataEntity getUserDataEntity() {
        UserDataEntity entity = new UserDataEntity();
        entity.setFaceurl(userInfo().getString("faceurl", ""));
        entity.setGender(userInfo().getInt("gender", 0));
        return entity;
    }

    public GoldLevelEntity getGoldLevelEntity() {
        GoldLevelEntity entity = new GoldLevelEntity();
        // Defaults to null, unlike the other saved strings here, which default to an empty string.
        entity.setU_level_num(userInfo().getString("u_level_num", null));
        return entity;
    }

    /**
     * The active network's type (ConnectivityManager.TYPE_*), or -1 when there is none.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, hence -1.
        return info == null ? -1 : info.getType();
    }
}
