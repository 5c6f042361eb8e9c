/*
 * Keeps integer counters for ads, stages and give-ups in a private SharedPreferences file. Each
 * helper method either adds one to a counter or resets it to zero through a single synchronized
 * update. The today give-up counter also keeps a date string so it restarts each calendar day.
 * toJson copies every integer entry into the object that the heartbeat sends.
 */
package com.milefen.gaming;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Ad and stage counters, kept in SharedPreferences and sent with each heartbeat. The session
 * counters start again from zero in each process.
 */
public class AdStatsManager {
    /**
     * Created once per process from the application context, so every caller shares the same
     * preferences and counters.
     */
    private static AdStatsManager instance;
    private final SharedPreferences prefs;

    private AdStatsManager(Context context) {
        prefs = context.getSharedPreferences("gamesdk.adstats", Context.MODE_PRIVATE);
        // Clearing these three keys when the process creates the manager is what makes them
        // per-process session counts. The other keys carry over between runs.
        prefs.edit().remove("stage_count").remove("session_giveup_total").remove("session_giveup").apply();
    }

    /**
     * Synchronized so that two threads calling at once cannot build two managers, and with them
     * two resets.
     */
    public static synchronized AdStatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdStatsManager(context.getApplicationContext());
        }
        return instance;
    }

    private void add(String key) {
        update(key, true);
    }

    /**
     * True adds one, false sets the count back to zero.
     */
    private synchronized void update(String key, boolean add) {
        // The read and the write happen under one lock, so concurrent adds are not lost. For
        // example, 4 becomes 5, and a reset writes 0.
        prefs.edit().putInt(key, add ? prefs.getInt(key, 0) + 1 : 0).apply();
    }

    public void incrementInterstitialTrigger(String placement) {
        add("inter_trigger_" + placement);
    }

    public void recordInterstitialShown(String placement) {
        add("inter_shown_" + placement);
    }

    /**
     * Triggers since the last show of this placement.
     */
    public void updateInterstitialTrigger(boolean shown, String placement) {
        // When shown is true the add flag is false, so the count resets to 0; each unshown trigger
        // adds one.
        update("inter_unshown_" + placement, !shown);
    }

    public void setStageNo(int stageNo) {
        prefs.edit().putInt("stage_no", stageNo).apply();
    }

    public void incrementTotalStageCount() {
        add("total_stage_count");
    }

    public void incrementStageCount() {
        add("stage_count");
    }

    public void incrementShownCount() {
        add("bonus_shown");
    }

    public void incrementSessionGiveupCount() {
        add("session_giveup_total");
    }

    public synchronized void incrementTodayGiveupCount() {
        // Uses the device's default time zone, so "today" follows local midnight.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // On the first give-up of a new day, the date is stored and the count is set to 0. apply
        // updates the in-memory preferences straight away, so the following add reads 0 and stores
        // 1.
        if (!today.equals(prefs.getString("today_giveup_day", ""))) {
            prefs.edit().putString("today_giveup_day", today).putInt("today_giveup", 0).apply();
        }
        add("today_giveup");
    }

    public void updateTriggerCount(boolean add) {
        update("trigger_count", add);
    }

    public void updateOpenCount(boolean add) {
        update("open_count", add);
    }

    public void updateSessionGiveupCount(boolean add) {
        update("session_giveup", add);
    }

    public void updateSerialGiveupCount(boolean add) {
        update("serial_giveup", add);
    }

    public void updateSerialOpenCount(boolean add) {
        update("serial_open", add);
    }

    /**
     * Every counter, as the heartbeat reports them.
     */
    public synchronized JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Only Integer values are sent, so the "today_giveup_day" date string stays out of the
            // report.
            if (entry.getValue() instanceof Integer) {
                json.addProperty(entry.getKey(), (Integer) entry.getValue());
            }
        }
        return json;
    }
}
