/*
 * Gson-mapped configuration entry with id, name, description, key and type. Only id, key and type
 * have getters, and the int fields read 0 when the JSON omits them.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigItem {
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("key")
    private String key;
    @Expose
    @SerializedName("type")
    private int type;

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }
}
