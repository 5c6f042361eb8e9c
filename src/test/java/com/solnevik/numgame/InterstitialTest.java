/*
 * With interstitial_gap set to 3 in the remote config extras, both the helper's check and the
 * "passed" placement allow one interstitial, refuse the next at once, and allow again after the
 * gap.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.YolooConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Interstitials are capped per placement by the remote config's gap (3 s here).
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer(config -> config.getAsJsonObject("remote").getAsJsonObject("extras").addProperty("interstitial_gap", 3));
    }

    @Test
    public void oneInterstitialPerPlacementInEachGap() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Waits until the config reply has put the 3 s gap in place; until then the gap reads the
        // default 0.
        TestHost.idleUntil(() -> YolooConfig.getInt("interstitial_gap", 0) == 3);
        RedEnvelopeHelper helper = RedEnvelopeHelper.getInstance();

        assertTrue(helper.IsInterstitial());
        assertFalse(helper.IsInterstitial());
        // The helper's check and the "passed" placement keep separate times, so this is true right
        // after the helper's own interstitial.
        assertTrue(GameSDK.canShowInterstitial("passed"));
        assertFalse(GameSDK.canShowInterstitial("passed"));
        // 3.1 s passes the 3 s gap for both, so each allows again.
        Thread.sleep(3100);
        assertTrue(helper.IsInterstitial());
        assertTrue(GameSDK.canShowInterstitial("passed"));
    }
}
