/*
 * Calls GameSDK.initialize by hand on a plain Application. The first call lacks UMENG_APPKEY and
 * the second lacks YOLOO_APPKEY in the manifest meta-data, and neither may start the SDK. The
 * third call has both keys and must start it and reach the completion callback. The test then
 * stops the server, logs an event and brings a server back on the same port, to show the event is
 * reported once a heartbeat gets through.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.YolooEvents;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import gameserver.GameServer;

/**
 * GameSDK.initialize called by hand on a plain app: the manifest checks, the first heartbeat's
 * callback, and a heartbeat that fails keeping its events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartRulesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
    }

    @Test
    public void initializeChecksMetaDataAndFinishesOnFirstHeartbeat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test edit the meta-data in place between
        // initialize calls.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        AtomicBoolean finished = new AtomicBoolean();

        String umengKey = metaData.getString("UMENG_APPKEY");
        metaData.remove("UMENG_APPKEY");
        GameSDK.initialize(app, () -> finished.set(true));
        assertFalse(GameSDK.isInitialized());

        // Each key is put back before the next one is removed, so each refused call lacks exactly
        // one key.
        metaData.putString("UMENG_APPKEY", umengKey);
        String appKey = metaData.getString("YOLOO_APPKEY");
        metaData.remove("YOLOO_APPKEY");
        GameSDK.initialize(app, () -> finished.set(true));
        assertFalse(GameSDK.isInitialized());

        metaData.putString("YOLOO_APPKEY", appKey);
        GameSDK.initialize(app, () -> finished.set(true));
        assertTrue(GameSDK.isInitialized());
        TestHost.idleUntil(finished::get);

        // the server goes away: the events wait for the next heartbeat that gets through
        TestHost.server.stop();
        YolooEvents.enterGame();
        // Gives the heartbeat, set to 1 s by TestHost, time to run while nothing is listening.
        Thread.sleep(1500);
        // The same port keeps the URL the SDK was given valid, and the same config file that
        // TestHost wrote is reused.
        TestHost.server = new GameServer(TestHost.server.getPort(), TestHost.configPath);
        TestHost.server.start();
        TestHost.idleUntil(() -> {
            // lastReport holds only the newest report body, so the loop waits until a report lists
            // an EnterGame event.
            JsonObject report = TestHost.server.lastReport();
            if (report != null) {
                for (JsonElement e : report.getAsJsonArray("events")) {
                    if (e.getAsJsonObject().get("type").getAsString().equals("EnterGame")) {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
