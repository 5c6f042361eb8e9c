/*
 * Gson-mapped mission entry that pairs a mission key with its remaining completions; MissionTools
 * creates each entry with a count of 1.
 */
package com.milefen.gaming.toolbox.mission;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One mission of the day and how many completions are left today.
 */
public class MissionConfig {
    @Expose
    @SerializedName("key")
    private String missionKey;
    @Expose
    @SerializedName("count")
    private int count;

    public MissionConfig(String missionKey, int count) {
        this.missionKey = missionKey;
        this.count = count;
    }

    public String getMissionKey() {
        return missionKey;
    }

    public int getCount() {
        return count;
    }

    public void reduceCount() {
        // Stops at zero, so a count of 1 reduced twice stays 0 and never goes negative.
        if (count > 0) {
            count--;
        }
    }
}
