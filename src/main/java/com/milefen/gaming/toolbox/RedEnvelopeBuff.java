package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A bonus on envelope amounts from the login's conf, e.g. {"key": "double", "rate": 2}.
 */
public class RedEnvelopeBuff {
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("rate")
    private int rate;

    public String getKey() {
        return key;
    }

    public int getRate() {
        return rate;
    }
}
