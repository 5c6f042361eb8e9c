package com.milefen.gaming.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.milefen.gaming.h.DeviceIdProvider;

/**
 * Device identifiers sent with each request. IMEI and advertising id need permissions and
 * services this app does not ask for, so they are empty.
 */
public class DeviceIdentifiers {

    public static String getDeviceId(Context context) {
        String androidId = getAndroidId(context);
        return androidId.isEmpty() ? DeviceIdProvider.getInstance().getYldId(context) : androidId;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getImei(Context context) {
        return "";
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAdvertisingId(Context context) {
        return "";
    }
}
