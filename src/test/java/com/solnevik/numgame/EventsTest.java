/*
 * Fires game, level, ad and inner events through the helper and YolooEvents, and waits until the
 * server's reports list each of them. It then reports no running processes, pauses, stops and
 * destroys the activity, and waits for the background and terminate events. Matching uses keys
 * built from each event's type, place and level parameter.
 */
package com.solnevik.numgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milefen.gaming.YolooEvents;
import com.milefen.gaming.events.GameEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Game, ad and lifecycle events reach the heartbeat's report.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestHost.startServer();
    }

    /**
     * Waits until the reports received so far hold every expected "type:place" or type.
     */
    static void awaitReported(String... expected) throws InterruptedException {
        List<String> wanted = Arrays.asList(expected);
        TestHost.idleUntil(() -> {
            // The set is rebuilt from every report on each poll, so an event found in any earlier
            // report counts, not only one in the last.
            Set<String> seen = new HashSet<>();
            for (JsonObject report : TestHost.server.reports()) {
                for (JsonElement e : report.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject();
                    String type = event.get("type").getAsString();
                    seen.add(type);
                    if (event.has("place")) {
                        // Each event adds its bare type plus a "type:place" and a "type:level" key
                        // when those fields exist; for example, BonusShown with place double
                        // yields BonusShown and BonusShown:double.
                        seen.add(type + ":" + event.get("place").getAsString());
                    }
                    if (event.has("params") && event.getAsJsonObject("params").has("level")) {
                        seen.add(type + ":" + event.getAsJsonObject("params").get("level").getAsString());
                    }
                }
            }
            // containsAll ignores extra keys, so unexpected events never block the wait.
            return seen.containsAll(wanted);
        });
    }

    @Test
    public void gameAndLifecycleEventsReachTheReport() throws Exception {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        RedEnvelopeHelper helper = RedEnvelopeHelper.getInstance();
        helper.OnEvent("menu_open");
        helper.OnEvent("shop", "skin");
        helper.OnEvent("3", "skin", "red");
        helper.startLevel("5");
        helper.finishLevel("5");
        helper.failLevel("6");
        YolooEvents.enterLaunchLoading();
        YolooEvents.enterGame();
        YolooEvents.onFirstBonusSceneShown();
        YolooEvents.onFirstBonusOpen();
        YolooEvents.onInterstitialAdImpression("passed");
        YolooEvents.onRewardedAdReward("double");
        YolooEvents.bonusShown("double");
        YolooEvents.giveUpBonus("double");
        YolooEvents.sendInnerEvent(GameEvent.Type.EnterGame, Collections.singletonMap("from", "inner"));

        // AppLaunch, AppForeground and AdRewardImp:open are not fired by the calls above; they are
        // expected to come from the app start, the activity setup and the other calls.
        awaitReported("LevelStart:5", "AdRewardImp:open", "LevelComplete:5", "LevelFail:6", "EnterLoading",
                "EnterGame", "FirstBonusShown", "FirstBonusOpen", "AdInterstitialImp:passed", "BonusShown:double",
                "GiveUpBonus:double", "AppLaunch", "AppForeground");

        // the app leaves the front
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With an empty process list, no foreground app is found when the activity stops, which
        // the AppBackground expectation relies on.
        shadowOf(am).setProcesses(Collections.emptyList());
        game.pause().stop().destroy();
        awaitReported("AppBackground", "AppTerminate");
        assertTrue(TestHost.server.lastReport().has("stats"));
    }
}
