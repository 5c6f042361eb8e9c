package com.solnevik.numgame;

import static com.solnevik.numgame.Calls.ok;
import static com.solnevik.numgame.Calls.refused;
import static org.junit.Assert.*;

import com.milefen.gaming.toolbox.achievement.AchievementTools;
import com.solnevik.numgame.redenvelope.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Daily missions, achievements and sign-in through RedEnvelopeHelper. Each test logs in
 * first and alone uses its missions, achievements or sign-in, so none depends on the order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MissionSigninTest.YesterdayApp.class)
public class MissionSigninTest {
    RedEnvelopeHelper h;
    int b;

    /** The app as yesterday's run left it: that day's mission task, spent. */
    public static class YesterdayApp extends UntiyApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("gamesdk.conf", MODE_PRIVATE).edit().putString("mission_task",
                    "{\"today\":\"2000-01-01\",\"mission_task\":\"{\\\"missions\\\":[{\\\"key\\\":\\\"play_3\\\",\\\"count\\\":0}]}\"}").commit();
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer(c -> c.getAsJsonObject("conf").getAsJsonObject("signin").addProperty("lastDate", "2000-01-01"));
    }

    @Before
    public void login() throws Exception {
        h = Calls.game();
        Calls.login(h);
        b = h.getAccountBalance();
    }

    @Test
    public void missionsPayOnceADayAndTheLastDoublesOnce() throws Exception {
        // yesterday's spent task gives way to today's
        assertArrayEquals(new Object[]{20, b + 20}, ok(MissionToolsDailyListener.class, l -> h.ToCompleteThetask("play_3", l)));
        assertArrayEquals(new Object[]{15, b + 35}, ok(MissionToolsDailyListener.class, l -> h.ToCompleteThetask("watch_video", l)));
        // spent today: refused before any request
        assertEquals(-1, refused(MissionToolsDailyListener.class, l -> h.ToCompleteThetask("play_3", l)));
        assertArrayEquals(new Object[]{15, b + 50}, ok(MissionToolsMissionMultipleListener.class, h::DoubleToCompleteThetask));
        assertEquals(1, refused(MissionToolsMissionMultipleListener.class, h::DoubleToCompleteThetask));
        assertEquals(b + 50, h.getAccountBalance());
    }

    @Test
    public void achievementsOfTheListPayAndUnknownKeysFail() throws Exception {
        assertArrayEquals(new Object[]{50, b + 50}, ok(AchievementListener.class, l -> h.GetAchievement("level_10", l)));
        assertEquals(1, refused(AchievementListener.class, l -> h.GetAchievement("level_99", l)));
        h.json();
        assertEquals(2, AchievementTools.getInstance(RuntimeEnvironment.getApplication()).getAchievementList().size());
    }

    @Test
    public void signinOnceADayThenItsDouble() throws Exception {
        // last signed in on another day
        assertTrue(h.allowSign());
        assertFalse(h.allowMultiple());
        assertArrayEquals(new Object[]{30, b + 30}, ok(SigninListener.class, h::GetSign));
        assertFalse(h.allowSign());
        assertTrue(h.allowMultiple());
        // the next login brings today's date from the server
        Calls.login(h);
        assertFalse(h.allowSign());
        assertTrue(h.allowMultiple());
        assertEquals(1, refused(SigninListener.class, h::GetSign));
    }
}
