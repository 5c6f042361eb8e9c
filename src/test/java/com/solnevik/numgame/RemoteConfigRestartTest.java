/*
 * Checks that a start with no server to reach applies the config a previous run saved. LastRunApp
 * writes the saved reply into the prefs before the app's own startup runs, noServer points the
 * server property at a loopback port with no test server behind it, and the test reads back a
 * nested extras value and the heartbeat interval.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.milefen.gaming.YolooConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A start with no server reachable: the config stored by the last run applies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteConfigRestartTest.LastRunApp.class)
public class RemoteConfigRestartTest {

    /**
     * The app, with the prefs that a previous run left behind.
     */
    public static class LastRunApp extends UntiyApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE).edit()
                    .putString("resp_data", "{\"interval\": 30, \"extras\": {\"ads\": {\"inter\": {\"cap\": 4}}}}").commit();
            // commit writes synchronously, and it comes before super.onCreate, so the startup
            // finds the seeded reply already in place.
            super.onCreate();
        }
    }

    /**
     * RemoteConfigTest also uses this to wait until a reply has been stored; it gives "" while
     * nothing is stored.
     */
    static String storedConfig() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE).getString("resp_data", "");
    }

    @BeforeClass
    public static void noServer() {
        System.setProperty("yoloo.server", "http://127.0.0.1:9");
    }

    @Test
    public void storedConfigAppliesAtStart() {
        // Both 4 and 30 appear only in the seeded prefs, so matching them shows the stored copy
        // was applied.
        assertEquals(4, YolooConfig.getInt("ads.inter.cap", 0));
        assertEquals(30, com.milefen.gaming.h.LocalConfigManager.getInstance().getHeartbeatInterval());
    }
}
