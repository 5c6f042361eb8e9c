/*
 * Keeps one process-wide store for server-sent SDK configuration and for game progress, backed by
 * a private SharedPreferences file. init must run before anything else. It loads the last saved
 * config JSON and applies it to in-memory fields. handleConfigResponse later replaces that config,
 * applies it, persists it and notifies the update listener. Scores, rankings, mission tasks and
 * state flags are stored as JSON maps inside single preference strings. The daily records carry a
 * "today" date key and are reset when it no longer matches getTodayDate. Balance, buffs, signin,
 * red-envelope and mission-item values set here stay in memory only.
 */
package com.milefen.gaming.h;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.f.ConfigResponse;
import com.milefen.gaming.f.LocalConfigData;
import com.milefen.gaming.g.AdNetworkConfig;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.ConfigItem;
import com.milefen.gaming.toolbox.MissionTask;
import com.milefen.gaming.toolbox.RedEnvelopeBuff;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.mission.MissionConfig;
import com.milefen.gaming.toolbox.signin.SigninConfig;
import com.milefen.gaming.utils.ConfigTracker;
import com.milefen.gaming.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

/**
 * Every static accessor goes through getInstance, so each of them throws until init has created
 * the instance.
 */
public class LocalConfigManager {
    private static Logger logger = new Logger(LocalConfigManager.class.getSimpleName());
    /**
     * Assigned once by init and never cleared, so later init calls cannot replace it.
     */
    private static LocalConfigManager instance = null;
    private SharedPreferences prefs = null;
    private boolean featureEnabled;
    private Integer reUserId;
    private Long activityTime;
    private Integer inviterId;

    private boolean debugMode = false;
    /**
     * Overwritten by applyLocalConfig whenever a saved or fresh config is applied. toString
     * reports the value in seconds.
     */
    private int heartbeatInterval = 60;//心跳包间隔，可以由服务端指定
    /**
     * Keyed by AdNetworkConfig.getType(). When a config repeats a type, only the first entry is
     * kept.
     */
    private Map<Integer, AdNetworkConfig> adNetworkConfigs = new HashMap<>();
    /**
     * Stays null until a stored or received config exists. The static accessors return empty
     * results while it is null.
     */
    private LocalConfigData response = null;
    public Map<String,Boolean> booleanStates = new HashMap<>();
    public Map<String,String> stringSettings;

    public Map<String,ApiResponse> toolboxItems = new HashMap<>();
    // 签到活动配置

    private SigninConfig signinConfig;

    private String sessionKey;

    public long startTime = 0;

    private List<ConfigItem> missionItems;
    private List<AchievementModel> achievements;

    private String loginDate;
    private ConfigUpdateListener updateListener = null;
    private int accountBalance;
    private RedEnvelopeConfig redEnvelopeConfig;

    private List<RedEnvelopeBuff> redEnvelopeBuffs;

    public Map<String, RedEnvelopeTools> redEnvelopeTools =new HashMap<>();

    /**
     * The context is not used here. init assigns prefs right after construction.
     */
    private LocalConfigManager(Context context) {
    }

    /**
     * A second call only logs a warning and returns, so the Context passed later is never used.
     */
    public static void init(Context context) {
        if (instance != null) {
            Log.w("YolooSDK", LocalConfigManager.class.getSimpleName() + " already initialized");
            return;
        }

        instance = new LocalConfigManager(context);
        instance.prefs = context.getSharedPreferences("gamesdk.conf", Context.MODE_PRIVATE);

        // Holds the raw JSON written by handleConfigResponse. On a first run nothing is stored, so
        // fields keep their declared defaults.
        String stored = instance.prefs.getString("resp_data", null);
        instance.response = stored == null ? null : LocalConfigData.fromJson(stored);

        if (instance.response != null) {
            instance.applyLocalConfig(instance.response);
        }

        // getSdkVersion returns 0 when "svc" was never written. A stored 32 therefore logs "from
        // 32 to 33" once and is rewritten, and later starts skip this branch.
        if (33 != instance.getSdkVersion()) {
            logger.info(String.format("SDK version changed from %d to %d", instance.getSdkVersion(), 33));
            instance.setSdkVersion(33);
        }

        // Runs last so the dump includes the "event" and "svc" writes made above.
        logLocalConfig();
    }

    /**
     * Shared by init and handleConfigResponse. The map is rebuilt from scratch, so ad types
     * missing from the new config disappear. A null list leaves the map empty rather than keeping
     * old entries.
     */
    private void applyLocalConfig(LocalConfigData response) {
        // The "event" value is cast to String and copied into its own preference key.
        if (response.getEventConfig() != null && response.getEventConfig() instanceof Map) {
            if (response.getEventConfig().get("event") != null) {
                String event = (String)response.getEventConfig().get("event");
                prefs.edit().putString("event", event).apply();
            }
        }

        heartbeatInterval = response.getHeartbeatInterval();
        debugMode = response.isDebugMode();
        featureEnabled = response.isFeatureEnabled();
        adNetworkConfigs = new HashMap<>();

        if (response.getAdNetworkConfigs() == null) {
            return;
        }

        // Example: if two configs both have type 3, the first is stored and the second is logged
        // as a duplicate and skipped.
        for (AdNetworkConfig config : response.getAdNetworkConfigs()) {
            if (adNetworkConfigs.keySet().contains(config.getType())) {
                logger.error("duplicate ad network config: " + config);
                continue;
            }

            adNetworkConfigs.put(config.getType(), config);
        }
    }

    public static void setUpdateListener(ConfigUpdateListener listener) {
        getInstance().updateListener = listener;
    }

    public static AdNetworkConfig getAdNetworkConfig(int type) {
        return getInstance().adNetworkConfigs.get(type);
    }

    /**
     * Returns the array held by the current response. When no config was ever applied, a new empty
     * array is returned.
     */
    public static AdNetworkConfig[] getAdNetworkConfigs() {
        if (getInstance().response == null) {
            return new AdNetworkConfig[0];
        }

        return getInstance().response.getAdNetworkConfigs();
    }

    /**
     * The empty fallback map is a new object on each call, so entries written into it are not
     * kept.
     */
    public static Map<String, Object> getExtras() {
        if (getInstance().response == null || getInstance().response.getExtras() == null) {
            return new HashMap<>();
        }

        return getInstance().response.getExtras();
    }

    /**
     * The message depends on GameSDK.isInitialized(). If the SDK reports itself ready, the message
     * points to the missing init call. Otherwise it reports the SDK itself as not initialized.
     */
    public static LocalConfigManager getInstance() {
        if (instance != null) {
            return instance;
        }

        if (GameSDK.isInitialized()) {
            throw new IllegalStateException("LocalConfigManager has not been initialized, please call init() first.");
        }

        throw new IllegalStateException(
                String.format("%s has not been successfully initialized", "Yoloo SDK"));
    }

    /**
     * Prints every stored preference entry, and does nothing when the logger is disabled.
     */
    private static void logLocalConfig() {
        if (!logger.isEnabled()) {
            return;
        }

        logger.info("================Local persistent config================");

        for (Map.Entry<String, ?> entry : instance.prefs.getAll().entrySet())
            logger.info(String.format("%s: %s", entry.getKey(), entry.getValue()));

        logger.info("========================================================");
    }
    /**
     * "history_ranking" maps mission keys to ranking strings, because saveHistoryRanking writes
     * ""+ranking. A key that was never saved yields -1.
     */
    public int getHistoryRanking(String mission_key){
        String hr = prefs.getString("history_ranking","{}");
        Gson gson = new Gson();
        Map<String,String> hr_map = gson.fromJson(hr,Map.class);
        if(hr_map.containsKey(mission_key)){
            return Integer.parseInt(hr_map.get(mission_key));
        }
        return -1;
    }

    /**
     * A missing list is replaced by a new empty list on each call, and that list is not stored.
     */
    public List<AchievementModel> getAchievements() {
        return achievements==null? new ArrayList<>(): achievements;
    }

    public void setAccountBalance(int accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * Overwrites the stored ranking unconditionally, whereas saveHistoryScore keeps only higher
     * values. The lock keeps this read-modify-write from interleaving with the other synchronized
     * writers.
     */
    public void saveHistoryRanking(int ranking,String mission_key) {
        synchronized (this) {
            String hr = prefs.getString("history_ranking","{}");
            Gson gson = new Gson();
            Map<String,String> hr_map = gson.fromJson(hr,Map.class);
            hr_map.put(mission_key,""+ranking);
            String r = gson.toJson(hr_map);
            prefs.edit().putString("history_ranking",r).apply();
        }
    }

    /**
     * Tracking runs before validation, so failed or null responses are still reported to
     * ConfigTracker. Only code 0 goes on to be applied.
     */
    public void handleConfigResponse(ConfigResponse resp) {
        ConfigTracker.track(resp);

        synchronized (this) {
            if (resp == null || resp.getCode() != 0) {
                return;
            }

            // A code-0 response with null data still sets response to null. getAdNetworkConfigs
            // and getExtras then fall back to empty, while adNetworkConfigs and "resp_data" keep
            // their earlier values.
            response = resp.getData();

            if (response == null) {
                return;
            }

            applyLocalConfig(response);
            // Persisting the raw JSON lets the next init restore this same config before any
            // network reply.
            prefs.edit().putString("resp_data", response.getRawResponse()).apply();

            logger.debug("Conf updated: " + prefs.getAll());

            logLocalConfig();

            // The callback runs on the caller's thread while the instance lock is still held.
            if (updateListener != null) {
                updateListener.onLocalConfigUpdated();
            }
        }
    }

    public void setRedEnvelopeConfig(RedEnvelopeConfig redEnvelopeConfig) {
        this.redEnvelopeConfig = redEnvelopeConfig;
    }

    /**
     * Writes only when the stored record is absent or from an earlier day, and the task is
     * non-null. The first task saved each day therefore sticks, and later same-day calls are
     * ignored.
     */
    public void saveMissionTask(MissionTask task) {
        String m_str = prefs.getString("mission_task","{}");
        Gson gson = new Gson();
        Map<String,String> ms = gson.fromJson(m_str,Map.class);
        String today = ms.get("today");
        if(today == null || !getTodayDate().equals(today)){
            if(task!=null){
                ms.clear();
                ms.put("today",getTodayDate());
                ms.put("mission_task", gson.toJson(task, MissionTask.class));
                String m = gson.toJson(ms, Map.class);
                prefs.edit().putString("mission_task", m).apply();
            }
        }
    }

    // 保存签到配置
    public void setSigninConfig(SigninConfig signinConfig) {
        this.signinConfig = signinConfig;
    }

    public void setInviterId(Integer inviterId) {
        // The listener fires before the field changes, so getInviterId inside the callback still
        // returns the old value.
        if (userIdListener != null){
            userIdListener.onUserIdChanged();
        }
        this.inviterId = inviterId;
    }

    /**
     * Kept both in the field and under "act_time", so getActivityTime can recover it after a
     * restart.
     */
    public void setActivityTime(Long actTime) {
        synchronized (this) {
            this.activityTime = actTime;
            prefs.edit().putLong("act_time", actTime).apply();
        }
    }

    /**
     * Only ArrayList instances are accepted. Any other List, such as an unmodifiable one, is
     * ignored and the previous value stays.
     */
    public void setAchievements(List<AchievementModel> achievements) {
        if (achievements instanceof ArrayList) {
            this.achievements = achievements;
        }
    }

    /**
     * Read back by getStateControl as a plain Map. Gson turns JSON numbers in it into Double
     * values.
     */
    public void saveStateControl(Map stateMap) {
        Gson gson = new Gson();
        String sc_s = gson.toJson(stateMap);
        prefs.edit().putString("state_control", sc_s).apply();
    }

    public void setFeatureEnabled(boolean enabled) {
        this.featureEnabled = enabled;
    }

    /**
     * A missing key yields 0. When nothing is stored yet, an empty JSON object is written so later
     * parses have an object to read.
     */
    public int getHistoryScore(String mission_key){
        String hs = prefs.getString("history_score","");
        if(hs.length()>0){
            Gson gson = new Gson();
            Map<String,String> hs_map = gson.fromJson(hs,Map.class);
            if(hs_map.containsKey(mission_key)){
                return Integer.parseInt(hs_map.get(mission_key));
            }
        }else{
            // saveHistoryScore calls this method first, so this write ensures it then parses "{}"
            // rather than an empty string.
            Map<String,String> hs_map = new HashMap<>();
            Gson gson = new Gson();
            String r = gson.toJson(hs_map);
            prefs.edit().putString("history_score",r).apply();
        }
        return 0;
    }

    /**
     * Loads lazily from "act_time" when the field is null or 0, and returns 0 if nothing was ever
     * saved.
     */
    public Long getActivityTime() {
        if(this.activityTime==null || this.activityTime==0){
            this.activityTime =  prefs.getLong("act_time",0);
        }
        return this.activityTime;
    }

    /**
     * The debug log prints the previously stored value before it is overwritten.
     */
    public void setReUserId(Integer userId) {
        synchronized (this) {
            this.reUserId = userId;
            Log.d("LocalConfigManager", "setTurntRecord: " + prefs.getInt("re_user_id",0));
            prefs.edit().putInt("re_user_id", userId).apply();
        }
    }

    /**
     * Formatted with the same year-month-day pattern as getTodayDate, so the two strings can be
     * compared directly.
     */
    public void saveLoginDate(Long loginDate) {
        String loginDateStr = DateFormatUtils.format(loginDate, "yyyy-MM-dd");
        prefs.edit().putString("user_login_date", loginDateStr).apply();
        this.loginDate = loginDateStr;
    }

    public void setRedEnvelopeBuffs(List<RedEnvelopeBuff> redEnvelopeBuffs) {
        this.redEnvelopeBuffs = redEnvelopeBuffs;
    }

    public int getAccountBalance() {
        return accountBalance;
    }

    /**
     * A stale or missing day record is reset to hold only today's date and saved. The key lookup
     * that follows then returns -1.
     */
    public int getTodayRanking(String mission_key){
        String hr = prefs.getString("today_ranking","{}");
        Gson gson = new Gson();
        Map<String,String> hr_map = gson.fromJson(hr,Map.class);
        String today = hr_map.get("today");
        if(today == null || !getTodayDate().equals(today)){
            hr_map.clear();
            hr_map.put("today",getTodayDate());
            String r = gson.toJson(hr_map);
            prefs.edit().putString("today_ranking",r).apply();
        }
        if(hr_map.containsKey(mission_key)){
            return Integer.parseInt(hr_map.get(mission_key));
        }
        return -1;
    }

    /**
     * Starts a fresh map when the day changed, then stores the ranking whether or not it is better
     * than the old one.
     */
    public void saveTodayRanking(int ranking,String mission_key) {
        synchronized (this) {
            String hr = prefs.getString("today_ranking","{}");
            Gson gson = new Gson();
            Map<String,String> hr_map = gson.fromJson(hr,Map.class);
            String today = hr_map.get("today");
            if(today == null || !getTodayDate().equals(today)){
                hr_map.clear();
                hr_map.put("today",getTodayDate());
            }
            hr_map.put(mission_key,""+ranking);
            String r = gson.toJson(hr_map);
            prefs.edit().putString("today_ranking",r).apply();
        }
    }

    public void setMissionItems(List<ConfigItem> items) {
        this.missionItems = items;
    }

    //读取当天的分数，如果跨天了，重置当天的记录
    public int getTodayScore(String mission_key){
        String today_score = prefs.getString("today_score","");
        String today_date = getTodayDate();
        Gson gson = new Gson();
        if(today_score.length()>0){
            Map<String,String> ts_map = gson.fromJson(today_score,Map.class);
            if(ts_map.get("today").equals(today_date)){
                if(ts_map.containsKey(mission_key)){
                    return Integer.parseInt(ts_map.get(mission_key));
                }
                return 0;
            }else{
                ts_map.clear();
                ts_map.put("today",today_date);
                today_score = gson.toJson(ts_map);
                prefs.edit().putString("today_score",today_score).apply();
            }
        }else{
            Map<String,String> ts_map = new HashMap<>();
            ts_map.put("today",today_date);
            today_score = gson.toJson(ts_map);
            prefs.edit().putString("today_score",today_score).apply();
        }
        return 0;
    }


    public List<RedEnvelopeBuff> getRedEnvelopeBuffs() {
        return redEnvelopeBuffs;
    }

    /**
     * Calling getTodayScore first also resets a stale day on disk, so the parse below reads the
     * current day's map. Example: stored 120, saving 90 changes nothing, while saving 150 stores
     * "150".
     */
    public void saveTodayScore(int score, String mission_key) {
        synchronized (this) {
            int old_score = getTodayScore(mission_key);
            if(score>old_score){
                String ts = prefs.getString("today_score","");
                Gson gson = new Gson();
                Map<String,String> ts_map = gson.fromJson(ts,Map.class);
                ts_map.put(mission_key,""+score);
                String s = gson.toJson(ts_map);
                prefs.edit().putString("today_score",s).apply();
            }
        }
    }

    /**
     * Seconds, as applied from the latest config, or 60 if none was applied.
     */
    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    /**
     * Decrements only the first MissionConfig whose key matches id. The task is then rewritten
     * under today's date whatever date was stored. Even an unknown id refreshes the date, which
     * stops saveMissionTask from replacing the task later that day.
     */
    public void reduceMissionCount(String id) {
        MissionTask task = getMissionTask();
        if (task == null) {
            return;
        }
        List<MissionConfig> configs = task.getMissionConfigs();

        for (int i = 0; i < configs.size(); i++) {
            MissionConfig config = configs.get(i);
            if (config.getMissionKey().equals(id)) {
                config.reduceCount();
                break;
            }
        }

        String m_str = prefs.getString("mission_task","{}");
        Gson gson = new Gson();
        Map<String,String> ms = gson.fromJson(m_str,Map.class);
        String today = ms.get("today");
        if(task!=null){
            ms.clear();
            ms.put("today",getTodayDate());
            ms.put("mission_task",gson.toJson(task,MissionTask.class));
            String m = gson.toJson(ms,Map.class);
            prefs.edit().putString("mission_task",m).apply();
        }
    }

    /**
     * Built from ServerConfig.eventServerUrl on each call, so a changed server URL takes effect
     * immediately.
     */
    public String getReportUrl() {
        return ServerConfig.eventServerUrl + "/v1/report";
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    /**
     * Persisted immediately. getMhtOrderNo returns "" when nothing was stored.
     */
    public void setMhtOrderNo(String mhtOrderNo) {
        synchronized (this) {
            prefs.edit().putString("mhtOrderNo", mhtOrderNo).apply();
        }
    }

    /**
     * Loads lazily from preferences. When no date was ever saved, the field stays empty and the
     * lookup repeats on every call.
     */
    public String getLoginDate() {
        if (StringUtils.isEmpty(this.loginDate)) {
            this.loginDate = prefs.getString("user_login_date", "");
        }

        return this.loginDate;
    }

    public void setSessionKey(String key) {
        sessionKey = key;
    }

    /**
     * Deserializes a new object on each call, ignoring the stored date. Changes to the returned
     * task are lost unless written back, as reduceMissionCount does.
     */
    public MissionTask getMissionTask() {
        Gson gson = new Gson();
        String m_str = prefs.getString("mission_task","{}");
        Map<String,String> ms = gson.fromJson(m_str,Map.class);
        if(ms.containsKey("mission_task")){
            return gson.fromJson(ms.get("mission_task"),MissionTask.class);
        }
        return null;
    }

    @Override
    public String toString() {
        return "\nLocalConfigManager{ " +
                "\n\t" + "isDebugMode: " + isDebugMode() +
                "\n\t" + "heartbeatInterval(sec.): " + getHeartbeatInterval() +
                "\n\t" + "heartbeatResponseData: " + response +
                "\n}";
    }

    /**
     * Invoked by handleConfigResponse after a new config has been applied and saved.
     */
    public interface ConfigUpdateListener {
        void onLocalConfigUpdated();
    }

    public String getMhtOrderNo() {
        return prefs.getString("mhtOrderNo", "");
    }

    public Integer getInviterId() {
        return inviterId;
    }

    /**
     * Invoked by setInviterId through the static userIdListener field.
     */
    public interface UserIdChangeListener {
        void onUserIdChanged();
    }

    /**
     * Static and assigned directly, so it is shared process-wide rather than tied to the instance.
     */
    public static UserIdChangeListener userIdListener;

    public List<ConfigItem> getMissionItems() {
        return missionItems==null?new ArrayList<>():missionItems;
    }

    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return redEnvelopeConfig;
    }

    /**
     * Loads lazily from "re_user_id" when the field is null or 0, and returns 0 if nothing was
     * ever stored.
     */
    public Integer getReUserId() {
        if (reUserId == null || reUserId == 0) {
            this.reUserId = prefs.getInt("re_user_id", 0);
        }
        return this.reUserId;
    }

    /**
     * Read by init to detect a changed version code. It is 0 before the first write.
     */
    public int getSdkVersion() {
        return prefs.getInt("svc", 0);
    }

    public void setSdkVersion(int code) {
        synchronized (this) {
            prefs.edit().putInt("svc", code).apply();
        }
    }

    /**
     * When no config has been set, a new default SigninConfig is returned on each call and is not
     * stored.
     */
    public SigninConfig getSigninConfig() {
        return signinConfig == null ? new SigninConfig() : signinConfig;
    }

    public Map getStateControl(){
        String sc = prefs.getString("state_control","{}");
        Gson gson = new Gson();
        return gson.fromJson(sc,Map.class);
    }

    /**
     * Uses the device's default time zone. A new SimpleDateFormat is created per call because that
     * class is not thread-safe to share.
     */
    public String getTodayDate() {
        Date dNow = new Date();
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
        return ft.format(dNow);
    }

    /**
     * Keeps the higher value, so a lower score never replaces the best one. getHistoryScore runs
     * first to ensure "history_score" holds a JSON object.
     */
    public void saveHistoryScore(int score, String mission_key) {
        synchronized (this) {
            int old_score = getHistoryScore(mission_key);
            if(score>old_score){
                String ts = prefs.getString("history_score","");
                Gson gson = new Gson();
                Map<String,String> ts_map = gson.fromJson(ts,Map.class);
                ts_map.put(mission_key,""+score);
                String s = gson.toJson(ts_map);
                prefs.edit().putString("history_score",s).apply();
            }
        }
    }

    public String getSessionKey() {
        return sessionKey;
    }

}
