/*
 * Switches red envelopes off on the server and checks that the login still arrives as a success:
 * false and 0 as its first values, a config reply string, and envelopes left disabled.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solnevik.numgame.redenvelope.LoginListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Red envelopes switched off ("switch" 0, and the remote config's "enabled" false): the login's
 * reply code -200.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSwitchedOffTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer(c -> {
            c.getAsJsonObject("conf").getAsJsonObject("config").addProperty("switch", 0);
            c.getAsJsonObject("remote").addProperty("enabled", false);
        });
    }

    @Test
    public void minus200IsASuccessNotLoggedInAndEnvelopesStayOff() throws Exception {
        RedEnvelopeHelper h = Calls.game();
        // ok fails the test if onFailure is called, so -200 has to reach the success callback.
        Object[] v = Calls.ok(LoginListener.class, h::login);
        assertEquals(false, v[0]);
        assertEquals(0, v[1]);
        // v[3] is the config string handed to the game; v[2] is not checked.
        assertEquals("10* 50* 70* 100#0* 0* 0* 10* 20* 30* 60* 80* 100#3#1", v[3]);
        assertFalse(h.isEnabled("pass"));
    }
}
