/*
 * Holds the parts of a login reply's conf that Gson fills from JSON: the settings and
 * state-control maps, buffs, mission items, achievements, strings and the sign-in config. Each
 * field is read from the JSON key named in its SerializedName.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.toolbox.achievement.AchievementModel;
import com.milefen.gaming.toolbox.signin.SigninConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "conf" of a login reply.
 */
public class ConfigBundle {
    @Expose
    @SerializedName("config")
    private Map<String, Object> configMap;
    @Expose
    @SerializedName("buffs")
    private List<RedEnvelopeBuff> redEnvelopeBuffs;
    @Expose
    @SerializedName("missions")
    private List<ConfigItem> missionItems;
    @Expose
    @SerializedName("achievements")
    private List<AchievementModel> achievements;
    @Expose
    @SerializedName("strings")
    private Map<String, String> stringSettings;
    @Expose
    @SerializedName("signin")
    private SigninConfig signinConfig;
    @Expose
    @SerializedName("stateControl")
    private Map<String, Object> stateControl;

    public Map<String, Object> getConfigMap() {
        // A missing config key gives a new empty map on each call, so writes to that map are not
        // kept; the list and object getters below return null when their key is absent.
        return configMap == null ? new HashMap<>() : configMap;
    }

    public List<RedEnvelopeBuff> getRedEnvelopeBuffs() {
        return redEnvelopeBuffs;
    }

    public List<ConfigItem> getMissionItems() {
        return missionItems;
    }

    public List<AchievementModel> getAchievements() {
        return achievements;
    }

    public Map<String, String> getStringSettings() {
        return stringSettings;
    }

    public SigninConfig getSigninConfig() {
        return signinConfig;
    }

    public Map<String, Object> getStateControl() {
        // Same rule as getConfigMap: an absent stateControl gives a fresh, unsaved empty map.
        return stateControl == null ? new HashMap<>() : stateControl;
    }
}
