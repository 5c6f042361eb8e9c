/*
 * Clears the ShareInstall params property, then waits until an inviter id is set at all and checks
 * that the fallback stored 0.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;

import com.milefen.gaming.h.LocalConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With no install params, the inviter id is 0.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallFallbackTest {

    @BeforeClass
    public static void installedDirectly() throws Exception {
        TestHost.startServer();
        System.clearProperty("shareinstall.params");
    }

    @Test
    public void noInstallParamsGiveTurnZero() throws Exception {
        // The id reads null until something sets it, so waiting for a non-null value waits for the
        // fallback.
        TestHost.idleUntil(() -> LocalConfigManager.getInstance().getInviterId() != null);
        assertEquals(Integer.valueOf(0), LocalConfigManager.getInstance().getInviterId());
    }
}
