/*
 * Sets the test server to accept only a different app key, so this game's calls are refused. Both
 * the login and an open reach onFailure with code 403, red envelopes stay disabled, and no ad
 * network config is present.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonArray;
import com.milefen.gaming.h.LocalConfigManager;
import com.solnevik.numgame.redenvelope.LoginListener;
import com.solnevik.numgame.redenvelope.OpenRedEnvelopeListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server that does not know the game's app key refuses every call with 403.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRefusedTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Replacing appKeys with a single other key makes the game's own key unknown.
        TestHost.startServer(c -> {
            JsonArray keys = new JsonArray();
            keys.add("another-ak");
            c.add("appKeys", keys);
        });
    }

    @Test
    public void unknownAppKeyReachesOnFailureWith403() throws Exception {
        RedEnvelopeHelper h = Calls.game();
        assertEquals(403, Calls.refused(LoginListener.class, h::login));
        assertFalse(h.isEnabled("pass"));
    }

    @Test
    public void noConfigReplyYetMeansNoAdNetworks() {
        // This runs with no login, so no config reply is stored, and index 1 gives null.
        assertNull(LocalConfigManager.getAdNetworkConfig(1));
    }

    @Test
    public void openWhoseClaimIsRefusedReachesOnFailure() throws Exception {
        RedEnvelopeHelper h = Calls.game();
        assertEquals(403, Calls.refused(OpenRedEnvelopeListener.class, l -> h.openRedEnvelope(l, "pass")));
    }
}
