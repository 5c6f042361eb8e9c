/*
 * Seeds the conf preferences with records dated 2000-01-01 and checks that they are treated as
 * stale. It checks that scores keep the highest value and that today's ranking reads the later 7
 * after 5. It also checks that state control, mission tasks and the login date round-trip.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.toolbox.MissionTask;
import com.milefen.gaming.toolbox.mission.MissionConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/**
 * The game's local score, ranking and daily records.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
    }

    @Test
    public void scoresRankingsAndDailyRecords() {
        // yesterday's records, left by an earlier run
        RuntimeEnvironment.getApplication().getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE).edit()
                .putString("today_score", "{\"today\":\"2000-01-01\",\"m1\":\"500\"}")
                .putString("today_ranking", "{\"today\":\"2000-01-01\",\"m1\":\"2\"}")
                .putString("mission_task", "{\"today\":\"2000-01-01\",\"mission_task\":\"{}\"}").commit();
        LocalConfigManager records = LocalConfigManager.getInstance();

        // Stale days read as 0 for scores and -1 for rankings, the same as keys never stored, as
        // m2 shows.
        assertEquals(0, records.getTodayScore("m1"));
        records.saveTodayScore(120, "m1");
        // A lower score does not overwrite: 120 then 90 reads 120, and history likewise keeps 300
        // over 200.
        records.saveTodayScore(90, "m1");
        assertEquals(120, records.getTodayScore("m1"));
        records.saveHistoryScore(300, "m1");
        records.saveHistoryScore(200, "m1");
        assertEquals(300, records.getHistoryScore("m1"));
        assertEquals(0, records.getHistoryScore("m2"));

        assertEquals(-1, records.getTodayRanking("m1"));
        records.saveTodayRanking(5, "m1");
        records.saveTodayRanking(7, "m1");
        assertEquals(7, records.getTodayRanking("m1"));
        records.saveHistoryRanking(3, "m1");
        assertEquals(3, records.getHistoryRanking("m1"));
        assertEquals(-1, records.getHistoryRanking("m2"));

        records.saveStateControl(Collections.singletonMap("shop", "off"));
        assertEquals("off", records.getStateControl().get("shop"));

        records.saveMissionTask(new MissionTask(Arrays.asList(new MissionConfig("play_3", 2))));
        // A second task saved the same day leaves the first in place: the list still starts with
        // play_3, and reduceMissionCount takes its count from 2 to 1.
        records.saveMissionTask(new MissionTask(Arrays.asList(new MissionConfig("other", 9))));
        records.reduceMissionCount("play_3");
        MissionConfig kept = records.getMissionTask().getMissionConfigs().get(0);
        assertEquals("play_3", kept.getMissionKey());
        assertEquals(1, kept.getCount());

        // With no login date stored, the getter gives an empty string; epoch 0 is stored formatted
        // as yyyy-MM-dd in the default time zone.
        assertEquals("", records.getLoginDate());
        records.saveLoginDate(0L);
        assertEquals(org.apache.commons.lang.time.DateFormatUtils.format(0L, "yyyy-MM-dd"), records.getLoginDate());
    }
}
