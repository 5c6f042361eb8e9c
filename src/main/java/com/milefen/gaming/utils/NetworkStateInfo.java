package com.milefen.gaming.utils;

import android.content.Context;

import com.milefen.gaming.ServerConfig;

/**
 * Whether the SDK talks to the production servers.
 */
public class NetworkStateInfo {

    public static boolean isExternalEnv(Context context) {
        return ServerConfig.serverOverride == null;
    }
}
