/*
 * Sets ShareInstall params with userId 42 before the test, then checks that the inviter id is 42
 * and that a serialized ApiRequest carries it as pid. It also checks that the id is still 42 after
 * the fallback timer has had time to run.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.toolbox.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ShareInstall's params set the inviter id, which toolbox requests send as pid.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallAttributionTest {

    @BeforeClass
    public static void installedFromAShare() throws Exception {
        TestHost.startServer();
        System.setProperty("shareinstall.params", "{\"userId\":\"42\"}");
    }

    @Test
    public void installParamsGiveTheTurnSentAsPid() throws Exception {
        assertEquals(Integer.valueOf(42), LocalConfigManager.getInstance().getInviterId());
        JsonObject request = new Gson().toJsonTree(new ApiRequest(RuntimeEnvironment.getApplication())).getAsJsonObject();
        assertEquals(42, request.get("pid").getAsInt());
        // the fallback timer leaves a reported inviter id alone
        Thread.sleep(2500);
        assertEquals(Integer.valueOf(42), LocalConfigManager.getInstance().getInviterId());
    }
}
