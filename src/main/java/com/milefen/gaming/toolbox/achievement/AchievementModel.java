/*
 * Gson-mapped achievement entry with its key, name and amount; a missing amount reads as 0, the
 * default of an int field.
 */
package com.milefen.gaming.toolbox.achievement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One achievement of the login's list.
 */
public class AchievementModel {
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("amount")
    private int amount;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }
}
