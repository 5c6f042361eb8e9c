package com.milefen.gaming.internal;

import android.content.Context;

import com.milefen.gaming.h.LocalConfigManager;

/**
 * Records when the app came to the front; requests send it as "at".
 */
public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    public static SessionTracker getInstance() {
        return instance;
    }

    public void onForeground(Context context) {
        LocalConfigManager.getInstance().setActivityTime(System.currentTimeMillis());
    }

    /**
     * The stored time stays that of the last foreground until the next one.
     */
    public void onBackground() {
    }
}
