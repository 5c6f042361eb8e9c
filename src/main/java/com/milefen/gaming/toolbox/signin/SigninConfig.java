package com.milefen.gaming.toolbox.signin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The login's sign-in config: whether sign-in is on, the last day signed in and whether that
 * day's double was used. The empty one has sign-in off.
 */
public class SigninConfig {
    @Expose
    @SerializedName("enabled")
    private boolean enabled;
    @Expose
    @SerializedName("lastDate")
    private String lastDate;
    @Expose
    @SerializedName("multipled")
    private boolean multipled;

    public boolean isEnabled() {
        return enabled;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public boolean isMultipled() {
        return multipled;
    }
}
