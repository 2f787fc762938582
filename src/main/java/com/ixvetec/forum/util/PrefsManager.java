/*
 * An eagerly created singleton with no state of its own. isAutoPlayVideo needs
 * MyApplication.getInstance() to be available and returns true when "auto_play_video" has never
 * been stored.
 */
package com.ixvetec.forum.util;

import android.content.Context;

import com.ixvetec.forum.MyApplication;

/**
 * The app's settings (SharedPreferences "settings"), read on every call.
 */
public class PrefsManager {

    private static final PrefsManager instance = new PrefsManager();

    public static PrefsManager getInstance() {
        return instance;
    }

    public boolean isAutoPlayVideo() {
        return MyApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getBoolean("auto_play_video", true);
    }
}
