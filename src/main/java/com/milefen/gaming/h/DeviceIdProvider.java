/*
 * Gives the SDK a device id that is random and kept in its own preferences file. It is generated
 * on first use and cached in memory after that.
 */
package com.milefen.gaming.h;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's own device id: made once and kept in SharedPreferences.
 */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();
    private String yldId;

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    public synchronized String getYldId(Context context) {
        // After the first call, the context is no longer read and the cached id is returned.
        if (yldId == null) {
            SharedPreferences prefs = context.getSharedPreferences("gamesdk.did", Context.MODE_PRIVATE);
            yldId = prefs.getString("yldid", null);
            if (yldId == null) {
                // A random UUID with its dashes removed gives 32 hex characters.
                yldId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("yldid", yldId).apply();
            }
        }
        return yldId;
    }
}
