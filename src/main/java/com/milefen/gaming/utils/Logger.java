package com.milefen.gaming.utils;

import android.util.Log;

import com.milefen.gaming.GameSDK;

/**
 * Tagged logcat writer that logs only when the manifest's YOLOO_LOGGABLE is true.
 */
public class Logger {
    private static final String TRACE_TAG = "YolooTrace";
    private final String tag;

    public Logger(String tag) {
        this.tag = "YolooSDK." + tag;
    }

    public boolean isEnabled() {
        return GameSDK.isLogable();
    }

    /**
     * Debug output formatted with String.format; a Throwable among the args is logged with its
     * stack trace.
     */
    public void debug(String format, Object... args) {
        if (!isEnabled()) {
            return;
        }
        Throwable t = null;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                t = (Throwable) arg;
            }
        }
        Log.d(tag, String.format(format, args), t);
    }

    public void debug(String msg) {
        if (isEnabled()) {
            Log.d(tag, msg);
        }
    }

    public void info(String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public void error(String msg) {
        Log.e(tag, msg);
    }

    public void error(Throwable t) {
        Log.e(tag, t.toString(), t);
    }

    public static void trace(String msg) {
        if (GameSDK.isLogable()) {
            Log.v(TRACE_TAG, msg);
        }
    }
}
