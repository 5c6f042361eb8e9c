/*
 * Parses the heartbeat's reply envelope by hand: an integer code, plus an optional data object
 * handed to LocalConfigData.
 */
package com.milefen.gaming.f;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Heartbeat reply: {"code": 0, "data": {...}}.
 */
public class ConfigResponse {
    private int code;
    private LocalConfigData data;

    /**
     * Keeps the raw text of "data", which LocalConfigManager stores as resp_data.
     */
    public static ConfigResponse fromJson(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        ConfigResponse resp = new ConfigResponse();
        // A reply without "code", or one that is not a JSON object, throws a runtime exception
        // here. Heartbeat catches it as a failed beat.
        resp.code = obj.get("code").getAsInt();
        JsonElement data = obj.get("data");
        // A missing, null or non-object "data" leaves data null.
        if (data != null && data.isJsonObject()) {
            resp.data = LocalConfigData.fromJson(data.toString());
        }
        return resp;
    }

    public int getCode() {
        return code;
    }

    public LocalConfigData getData() {
        return data;
    }
}
