/*
 * Describes one entry of the remote config's "ads" array, filled by Gson.
 */
package com.milefen.gaming.g;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One ad network's settings from the remote config.
 */
public class AdNetworkConfig {
    @Expose
    @SerializedName("type")
    private int type;
    @Expose
    @SerializedName("appId")
    private String appId;
    @Expose
    @SerializedName("params")
    private Map<String, Object> params;

    public int getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String toString() {
        // Used for the debug log line when adapters load.
        return "AdNetworkConfig{type=" + type + ", appId=" + appId + ", params=" + params + "}";
    }
}
