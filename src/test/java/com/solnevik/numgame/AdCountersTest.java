/*
 * Plays a level, a bonus shown and then given up, and two interstitial checks for one placement,
 * then waits for a heartbeat report whose stats hold the expected counters. Shared preferences are
 * first seeded with give-ups from an old day, so the test also checks that the daily give-up count
 * starts again.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.JsonObject;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.YolooEvents;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ad and stage counters that the heartbeat reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCountersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
    }

    @Test
    public void countersFollowTheGameAndReachTheReport() throws Exception {
        // The activity is set up before RedEnvelopeHelper.getInstance is used.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // give-ups counted on another day start again today
        RuntimeEnvironment.getApplication().getSharedPreferences("gamesdk.adstats", Context.MODE_PRIVATE).edit()
                .putString("today_giveup_day", "2000-01-01").putInt("today_giveup", 5).commit();
        RedEnvelopeHelper helper = RedEnvelopeHelper.getInstance();

        helper.startLevel("5");
        helper.finishLevel("5");
        YolooEvents.bonusShown("double");
        YolooEvents.giveUpBonus("double");
        // The same placement is asked twice, and the asserts below expect one shown and one not
        // shown, so the second check is refused.
        GameSDK.canShowInterstitial("passed");
        GameSDK.canShowInterstitial("passed");

        TestHost.idleUntil(() -> {
            JsonObject report = TestHost.server.lastReport();
            // the last counter written: a report taken after every call above
            return report != null && report.getAsJsonObject("stats").has("inter_unshown_passed")
                    && report.getAsJsonObject("stats").get("inter_unshown_passed").getAsInt() == 1;
        });
        JsonObject stats = TestHost.server.lastReport().getAsJsonObject("stats");
        // stage_no takes the level string "5" given to startLevel.
        assertEquals(5, stats.get("stage_no").getAsInt());
        assertEquals(1, stats.get("total_stage_count").getAsInt());
        assertEquals(1, stats.get("stage_count").getAsInt());
        assertEquals(1, stats.get("trigger_count").getAsInt());
        assertEquals(1, stats.get("open_count").getAsInt());
        assertEquals(1, stats.get("bonus_shown").getAsInt());
        assertEquals(1, stats.get("session_giveup_total").getAsInt());
        // The seeded 5 from 2000-01-01 is dropped, so only today's single give-up counts.
        assertEquals(1, stats.get("today_giveup").getAsInt());
        assertEquals(1, stats.get("serial_giveup").getAsInt());
        // false sets a count back to zero
        assertEquals(0, stats.get("serial_open").getAsInt());
        assertEquals(0, stats.get("session_giveup").getAsInt());
        // Triggers count both calls: 1 shown + 1 unshown = 2.
        assertEquals(2, stats.get("inter_trigger_passed").getAsInt());
        assertEquals(1, stats.get("inter_shown_passed").getAsInt());
        assertEquals(1, stats.get("inter_unshown_passed").getAsInt());
    }
}
