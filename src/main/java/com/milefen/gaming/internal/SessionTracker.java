package com.milefen.gaming.internal;

import android.content.Context;

import com.milefen.gaming.h.LocalConfigManager;

/**
 * Records when the app came to the front; requests send it as "at".
 */
public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();
    private long foregroundSince;

    public static SessionTracker getInstance() {
        return instance;
    }

    public void onForeground(Context context) {
        foregroundSince = System.currentTimeMillis();
        LocalConfigManager.getInstance().setActivityTime(foregroundSince);
    }

    public void onBackground() {
        foregroundSince = 0;
    }
}
