/*
 * Serves a heartbeat reply with extra ads, flag and ad-network entries, then checks how
 * YolooConfig and LocalConfigManager read them back. The SDK starts once per process, so
 * NAME_ASCENDING ordering runs configReply... first, which builds the activity, then firstAd...
 * and missingOr.... The later two only wait on the "flag" value that the first start brought in.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.milefen.gaming.YolooConfig;
import com.milefen.gaming.h.LocalConfigManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

/**
 * The remote config of the heartbeat reply, read back by dotted paths. The SDK starts once per
 * process, with the first test's app, whose prefs hold the stored config: that test runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RemoteConfigTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Adds to the bundled remote config an "ads" object under extras, a top-level "flag"
        // extra, and a top-level "ads" array with two entries of type 1 and one of type 2.
        TestHost.startServer(config -> {
            JsonObject remote = config.getAsJsonObject("remote");
            remote.getAsJsonObject("extras").add("ads", JsonParser.parseString("{\"inter\": {\"cap\": 3, \"name\": \"mid\", \"rate\": 0.5}}"));
            remote.getAsJsonObject("extras").addProperty("flag", true);
            JsonArray ads = JsonParser.parseString("[{\"type\": 1, \"appId\": \"first\"}, {\"type\": 1, \"appId\": \"second\"}, {\"type\": 2, \"appId\": \"other\"}]").getAsJsonArray();
            remote.add("ads", ads);
        });
    }

    @Test
    public void configReplyIsReadByDottedPathsAndStored() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // flag stays false until the reply has been applied, so it marks that the heartbeat
        // answered.
        TestHost.idleUntil(() -> YolooConfig.getBoolean("flag", false));

        assertEquals(3, YolooConfig.getInt("ads.inter.cap", 0));
        assertEquals("mid", YolooConfig.getString("ads.inter.name", ""));
        assertEquals(0.5, YolooConfig.getDouble("ads.inter.rate", 0), 0);
        // The test expects map numbers as Double, so cap reads 3.0 here while getInt above gives
        // 3.
        assertEquals(3.0, YolooConfig.getMap("ads.inter", null).get("cap"));
        assertTrue(YolooConfig.getAll().containsKey("ads"));
        assertTrue(RedEnvelopeHelper.getInstance().YolooConfigGetBoolean("flag", false));
        // the reply's feature flag, with no login
        assertTrue(RedEnvelopeHelper.getInstance().isEnabled("any"));
        // the stored copy that the next start reads
        TestHost.idleUntil(() -> RemoteConfigRestartTest.storedConfig().contains("\"flag\":true"));
    }

    @Test
    public void missingOrMistypedPathsGiveTheDefault() throws Exception {
        TestHost.idleUntil(() -> YolooConfig.getBoolean("flag", false));
        // Each lookup below reaches either a missing key or a value of another type: name is a
        // string, cap a number, ads.inter has no flag, and the top-level flag is a boolean, not a
        // map. Each expects the default it passes.
        assertEquals(7, YolooConfig.getInt("ads.none.cap", 7));
        assertEquals(7, YolooConfig.getInt("ads.inter.name", 7));
        assertEquals("d", YolooConfig.getString("ads.inter.cap", "d"));
        assertFalse(YolooConfig.getBoolean("ads.inter.flag", false));
        Map fallback = Collections.singletonMap("k", "v");
        assertEquals(fallback, YolooConfig.getMap("flag", fallback));
    }

    @Test
    public void firstAdNetworkConfigOfATypeWins() throws Exception {
        // Waits until all three array entries are loaded. Type 1 has two entries and the first one
        // listed is expected, and type 3 has none, so it gives null.
        TestHost.idleUntil(() -> LocalConfigManager.getAdNetworkConfigs().length == 3);
        assertEquals("first", LocalConfigManager.getAdNetworkConfig(1).getAppId());
        assertEquals("other", LocalConfigManager.getAdNetworkConfig(2).getAppId());
        assertNull(LocalConfigManager.getAdNetworkConfig(3));
    }
}
