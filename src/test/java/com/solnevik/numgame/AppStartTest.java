/*
 * Checks the app as started from the manifest: its application class, SDK initialisation, channel,
 * and a first heartbeat carrying the app key. It then checks that the helper drives the system
 * vibrator with a duration or a pattern, and maps scene numbers to red envelope types.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.YolooConfig;
import com.milefen.gaming.toolbox.RedEnvelopeType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The app as Android starts it from the manifest, through the first heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
    }

    @Test
    public void startsFromManifestThroughFirstHeartbeat() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UntiyApplication);
        assertTrue(GameSDK.isInitialized());
        assertEquals("toutiao", GameSDK.getChannel());
        // Waits both for a received report and for the remote config's flag to read true; the
        // default false keeps the wait going while no config has been applied.
        TestHost.idleUntil(() -> TestHost.server.lastReport() != null && YolooConfig.getBoolean("flag", false));
        assertEquals("numgame-ak", TestHost.server.lastReport().get("ak").getAsString());
    }

    @Test
    public void vibratesAndAnswersTheGame() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        RedEnvelopeHelper helper = RedEnvelopeHelper.getInstance();
        // The shadow records what the helper asked of the vibrator.
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));

        helper.SetVibrator(200);
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());

        // Vibrator patterns alternate a delay and on/off times in milliseconds, starting with the
        // delay: 0, 100 on, 50 off, 100 on.
        helper.SetVibrator(new long[]{0, 100, 50, 100});
        assertArrayEquals(new long[]{0, 100, 50, 100}, vibrator.getPattern());

        assertEquals(RedEnvelopeType.InGaming, helper.getRedEnvelopeType(1));
        assertEquals(RedEnvelopeType.Pass, helper.getRedEnvelopeType(2));
        // A number with no type maps to Unknown rather than failing.
        assertEquals(RedEnvelopeType.Unknown, helper.getRedEnvelopeType(7));
        assertTrue(helper.IsClean());
    }
}
