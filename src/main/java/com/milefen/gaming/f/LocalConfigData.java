/*
 * Describes the remote config object, mapped by Gson from the reply's "data" text. fromJson also
 * keeps that exact text, so the config can be stored and parsed again at the next start.
 */
package com.milefen.gaming.f;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.g.AdNetworkConfig;

import java.util.Map;

/**
 * Remote config carried by a heartbeat reply. The raw JSON is kept so that it can be stored and
 * read back at the next start.
 */
public class LocalConfigData {
    @Expose
    @SerializedName("event")
    private Map<String, Object> eventConfig;
    @Expose
    @SerializedName("interval")
    private int heartbeatInterval = 60;
    @Expose
    @SerializedName("debug")
    private boolean debugMode;
    @Expose
    @SerializedName("enabled")
    private boolean featureEnabled;
    @Expose
    @SerializedName("ads")
    private AdNetworkConfig[] adNetworkConfigs;
    @Expose
    @SerializedName("extras")
    private Map<String, Object> extras;

    /**
     * transient keeps the raw text out of Gson's own reading and writing; only fromJson sets it.
     */
    private transient String rawResponse;

    public static LocalConfigData fromJson(String json) {
        LocalConfigData data = new Gson().fromJson(json, LocalConfigData.class);
        // Gson returns null for empty or "null" input; such input yields no object and no raw
        // text.
        if (data != null) {
            data.rawResponse = json;
        }
        return data;
    }

    public Map<String, Object> getEventConfig() {
        return eventConfig;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public AdNetworkConfig[] getAdNetworkConfigs() {
        return adNetworkConfigs;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
