package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.milefen.gaming.toolbox.Toolbox;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Red envelopes switched off ("switch" 0): the login's reply code -200.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSwitchedOffTest {
    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer(c -> c.getAsJsonObject("conf").getAsJsonObject("config").addProperty("switch", 0));
    }

    @Test
    public void minus200IsASuccessNotLoggedInAndEnvelopesStayOff() throws Exception {
        RedEnvelopeHelper h = Calls.game();
        Object[] v = Calls.ok(Toolbox.LoginListener.class, l -> Toolbox.getInstance(RuntimeEnvironment.getApplication()).login(l));
        assertEquals(false, v[0]);
        assertFalse(h.isEnabled("pass"));
    }
}
