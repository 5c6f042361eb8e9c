/*
 * Static facade for game analytics. Its event calls report to Umeng through MobclickAgent or
 * UMGameAgent, and most also queue a GameEvent on the shared EventTracker. initUmeng must run
 * first, as GameSDK does during setup, because it stores the context and tracker that the other
 * methods read. Level calls keep currentGameLevel and maxGameLevel, and buildParams attaches the
 * current level to ad and bonus events. Several calls also update AdStatsManager counters.
 */
package com.milefen.gaming;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.umeng.commonsdk.utils.UMUtils;
import com.milefen.gaming.events.GameEvent;
import com.milefen.gaming.h.EventTracker;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class YolooEvents {

    public static final String AD_PLACEMENT_RE_OPEN = "open";
    public static final String AD_PLACEMENT_RE_DOUBLE = "double";

    public static final String AD_PLACEMENT_RE_PASSED = "passed";
    private static Context appContext;
    private static EventTracker eventCollector;
    private static Logger logger;
    /**
     * Last level passed to onLevelStart, 0 until then; buildParams sends it as game_level.
     */
    private static int currentGameLevel;
    /**
     * Highest level ever passed to onLevelStart, kept by Math.max.
     */
    private static int maxGameLevel;

    static {
        logger = new Logger(YolooEvents.class.getSimpleName());
    }



    /**
     * Common params for ad and bonus events: the stored user id, the current level, and place only
     * when it is non-empty. For example, a null place gives just uid and game_level.
     */
    private static Map<String, Object> buildParams(String place) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", LocalConfigManager.getInstance().getReUserId());
        map.put("game_level", currentGameLevel);
        if (!TextUtils.isEmpty(place)) {
            map.put("place", place);
        }
        return map;
    }

    @SuppressWarnings("SameParameterValue")
    static synchronized void initUmeng(Context appContext, String appKey, String channel, Environment mode, EventTracker collector) {
        YolooEvents.appContext = appContext;
        YolooEvents.eventCollector = collector;
        // The context and tracker are stored before this early return, so a repeated call still
        // replaces them while Umeng is configured only once.
        if (UMConfigure.getInitStatus()) {
            return;
        }
        // Production turns Umeng logging off and encryption on; other modes do the reverse and,
        // when this class's logger is enabled, log the device identifiers Umeng sees.
        if (mode == Environment.Production) {
            UMConfigure.setLogEnabled(false);
            UMConfigure.setEncryptEnabled(true);
        } else {
            UMConfigure.setLogEnabled(true);
            UMConfigure.setEncryptEnabled(false);
            if (logger.isEnabled()) {
                logger.debug(String.format("Umeng utdid: %s", UMUtils.getUTDID(appContext)));
                logger.debug(String.format("Umeng umid: %s", UMConfigure.getUMIDString(appContext)));
                logger.debug(String.format("Umeng test device info: %s", Arrays.deepToString(UMConfigure.getTestDeviceInfo(appContext))));
                logger.debug(String.format("Umeng device id: %s, mac: %s, android id: %s",
                        DeviceConfig.getDeviceId(appContext),
                        DeviceConfig.getMac(appContext),
                        DeviceConfig.getAndroidId(appContext)));
            }
        }
        UMConfigure.init(appContext, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setProcessEvent(true);

        // The game agent is set up after UMConfigure.init, and the level calls below report
        // through it.
        UMGameAgent.init(appContext);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        MobclickAgent.setCatchUncaughtExceptions(true);

    }


    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    /**
     * Null params use the plain onEvent; otherwise onEventObject sends the map. Reports to Umeng
     * only; nothing goes to the EventTracker.
     */
    public static void onEvent(String eventId, Map<String, Object> params) {
        logger.debug(String.format("onEvent: %s %s", eventId, params));
        if (params == null) {
            MobclickAgent.onEvent(appContext, eventId);
        } else {
            MobclickAgent.onEventObject(appContext, eventId, params);
        }
        Logger.trace("oneventId: " + eventId + "params: " + (params == null ? "" : params.toString()));
    }

    public static void enterLaunchLoading() {
        // The Umeng event name is the enum's toString, and the same type is tracked locally.
        GameEvent.Type eventApp = GameEvent.Type.EnterLoading;
        onEvent(eventApp.toString());
        eventCollector.track(new GameEvent(appContext, eventApp));
        Logger.trace("enterLoading");
    }

    public static void enterGame() {
        GameEvent.Type eventApp = GameEvent.Type.EnterGame;
        onEvent(eventApp.toString());
        eventCollector.track(new GameEvent(appContext, eventApp));
        Logger.trace("enterGame");
    }

    public static int getCurrentGameLevel() {
        return currentGameLevel;
    }

    public static int getMaxGameLevel() {
        return maxGameLevel;
    }

    public static void onFirstBonusOpen() {
        // 用户第一次拆开红包
        GameEvent.Type eventApp = GameEvent.Type.FirstBonusOpen;
        onEvent(eventApp.toString());
        eventCollector.track(new GameEvent(appContext, eventApp));
        Logger.trace("onFirstRedOpen");
    }

    public static void onFirstBonusSceneShown() {
        // 用户第一次看到红包场景
        GameEvent.Type eventApp = GameEvent.Type.FirstBonusShown;
        onEvent(eventApp.toString());
        eventCollector.track(new GameEvent(appContext, eventApp));
        Logger.trace("onFirstRedShown");
    }

    /**
     * Updates the ad stage counters before the level fields, then keeps the maximum. For example,
     * starting level 5 after level 8 sets current to 5 and leaves max at 8. The level goes to
     * UMGameAgent and into the level param as a string.
     */
    public static void onLevelStart(int level) {
        AdStatsManager.getInstance(appContext).setStageNo(level);
        AdStatsManager.getInstance(appContext).incrementTotalStageCount();
        AdStatsManager.getInstance(appContext).incrementStageCount();
        currentGameLevel = level;
        maxGameLevel = Math.max(level, maxGameLevel);
        UMGameAgent.startLevel("" + level);
        GameEvent event = new GameEvent(appContext, GameEvent.Type.LevelStart);
        Map map = new HashMap();
        map.put("level", "" + level);
        event.setParams(map);
        eventCollector.track(event);
        Logger.trace("onLevelStart: " + level);

    }

    /**
     * Passed and failed make the same three AdStatsManager updates and differ only in the
     * UMGameAgent call and the event type.
     */
    public static void onLevelPassed(int level) {
        AdStatsManager.getInstance(appContext).updateTriggerCount(true);
        AdStatsManager.getInstance(appContext).updateOpenCount(true);

        AdStatsManager.getInstance(appContext).updateSessionGiveupCount(true);
        UMGameAgent.finishLevel("" + level);
        GameEvent event = new GameEvent(appContext, GameEvent.Type.LevelComplete);
        Map map = new HashMap();
        map.put("level", "" + level);
        event.setParams(map);
        eventCollector.track(event);
        Logger.trace("onLevelPassed: " + level);
    }

    public static void onLevelFailed(int level) {
        AdStatsManager.getInstance(appContext).updateTriggerCount(true);
        AdStatsManager.getInstance(appContext).updateOpenCount(true);
        AdStatsManager.getInstance(appContext).updateSessionGiveupCount(true);

        UMGameAgent.failLevel("" + level);
        GameEvent event = new GameEvent(appContext, GameEvent.Type.LevelFail);
        Map map = new HashMap();
        map.put("level", "" + level);
        event.setParams(map);
        eventCollector.track(event);
        Logger.trace("onLevelFailed: " + level);
    }

    /**
     * The placement goes both into the Umeng params and onto the tracked event.
     */
    public static void onInterstitialAdImpression(String place) {
        onEvent("yl_ads_interstitial_imp", buildParams(place));
        GameEvent collectEvent = new GameEvent(appContext, GameEvent.Type.AdInterstitialImp);
        collectEvent.setPlacement(place);
        eventCollector.track(collectEvent);
        Logger.trace("onInterstitialAdImpression: " + place);
    }

    public static void onRewardedAdImpression(String place) {
        onEvent("yl_ads_rewarded_imp", buildParams(place));
        GameEvent collectEvent = new GameEvent(appContext, GameEvent.Type.AdRewardImp);
        collectEvent.setPlacement(place);
        eventCollector.track(collectEvent);
        Logger.trace("onRewardedAdImpression: " + place);
    }

    /**
     * Reported to Umeng only; no GameEvent is tracked for rewards.
     */
    public static void onRewardedAdReward(String place) {
        onEvent("yl_ads_rewarded_reward", buildParams(place));
        Logger.trace("onRewardedAdReward: " + place);
    }

    /**
     * Counts the show in AdStatsManager before reporting, and tracks the event with its placement.
     */
    public static void bonusShown(String placement) {
        AdStatsManager.getInstance(appContext).incrementShownCount();
        GameEvent.Type event = GameEvent.Type.BonusShown;
        onEvent(event.toString(), buildParams(placement));
        eventCollector.track(new GameEvent(appContext, event, placement));
        Logger.trace("bonusShown: " + placement);
    }

    /**
     * Before the event, it sets the serial give-up count with true and the serial open count with
     * false. The session give-up count is incremented first, and updateSessionGiveupCount(false)
     * runs only after the event is tracked.
     */
    public static void giveUpBonus(String placement) {
        AdStatsManager.getInstance(appContext).incrementSessionGiveupCount();
        AdStatsManager.getInstance(appContext).updateSerialGiveupCount(true);
        AdStatsManager.getInstance(appContext).updateSerialOpenCount(false);
        AdStatsManager.getInstance(appContext).incrementTodayGiveupCount();
        GameEvent.Type event = GameEvent.Type.GiveUpBonus;
        onEvent(event.toString(), buildParams(placement));
        eventCollector.track(new GameEvent(appContext, event, placement));
        AdStatsManager.getInstance(appContext).updateSessionGiveupCount(false);
        Logger.trace("giveUpBonus: " + placement);
    }

    /**
     * Sends any event type with caller params. With null params, Umeng gets the plain event and
     * the GameEvent carries no params; the placement is always null here.
     */
    public static void sendInnerEvent(GameEvent.Type event, Map<String, Object> params) {
        YolooEvents.onEvent(event.toString(), params);
        GameEvent gameEvent = new GameEvent(appContext, event, null);
        if (params != null) {
            gameEvent.setParams(params);
        }
        eventCollector.track(gameEvent);
    }
}
