/*
 * Shared helpers for the Robolectric tests. One stub forum server serves a JSON data file on port
 * 18080 and is reloaded for each caller. Sign-in and sign-out go through the user_info
 * preferences, and waitUntil polls a condition while draining the main looper.
 */
package com.ixvetec.forum;

import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvetec.forum.stubserver.ForumServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

public final class ForumTestSupport {

    private static final File DATA = new File("stubs/server/forum-data.json");
    /**
     * Key of a system property that holds the running server's stop action; system properties are
     * shared by the whole JVM, unlike static fields in a sandbox's class loader.
     */
    private static final String STOPPER = "forum.server.stop";
    private static ForumServer server;
    private static File filesDir;

    /**
     * Later calls reload the default data file into the running server, replacing posts an earlier
     * test loaded.
     */
    public static synchronized ForumServer startServer() {
        if (server != null) {
            server.load(DATA);
            return server;
        }
        // Stopping a server started from another class loader frees port 18080 before this one
        // binds it.
        Object old = System.getProperties().remove(STOPPER); // another sandbox's
        if (old != null) ((Runnable) old).run();
        try {
            // A fresh temporary directory is handed to the server and returned by filesDir.
            filesDir = Files.createTempDirectory("forum-files").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server = ForumServer.start(DATA, filesDir, 18080);
        System.getProperties().put(STOPPER, (Runnable) server::stop);
        return server;
    }

    public static File filesDir() {
        return filesDir;
    }

    /**
     * Finds the user in the same data file and copies nickname, avatar, gender and level into
     * user_info, with the level stored as text; an unknown id falls out of the loop and throws.
     */
    public static void signIn(int uid) {
        try (Reader in = Files.newBufferedReader(DATA.toPath(), StandardCharsets.UTF_8)) {
            for (JsonElement e : new Gson().fromJson(in, JsonObject.class).getAsJsonArray("users")) {
                JsonObject u = (JsonObject) e;
                if (u.get("user_id").getAsInt() == uid) {
                    // commit writes synchronously, so the values are stored before the activity
                    // reads them.
                    prefs().edit().putInt("uid", uid).putString("user_name", u.get("nickname").getAsString())
                            .putString("faceurl", u.get("avatar").getAsString()).putInt("gender", u.get("gender").getAsInt())
                            .putString("u_level_num", String.valueOf(u.get("lv").getAsInt())).commit();
                    return;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no user " + uid);
    }

    public static void signOut() {
        // Removes every key in user_info, not only those signIn writes.
        prefs().edit().clear().commit();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0);
    }

    /**
     * Polls every 10 ms for up to 5 seconds, idling the main looper before each check so callbacks
     * posted from network threads get to run.
     */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The check comes before the timeout test, so a condition met on the last pass still
            // succeeds.
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
