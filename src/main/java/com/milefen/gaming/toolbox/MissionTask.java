package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.mission.MissionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The day's missions, built from the login's mission items and stored by LocalConfigManager.
 */
public class MissionTask {
    @Expose
    @SerializedName("missions")
    private List<MissionConfig> missionConfigs = new ArrayList<>();

    public MissionTask(List<MissionConfig> missionConfigs) {
        this.missionConfigs = missionConfigs;
    }

    public List<MissionConfig> getMissionConfigs() {
        return missionConfigs;
    }
}
