/*
 * Logs errors caught inside the SDK and, once init has supplied a tracker, queues each one as an
 * AppError event. The event records where it happened and the error text.
 */
package com.milefen.gaming.internal;

import android.content.Context;

import com.milefen.gaming.events.GameEvent;
import com.milefen.gaming.h.EventTracker;
import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks errors caught inside the SDK as AppError events.
 */
public class ErrorReporter {
    private static Logger logger = new Logger(ErrorReporter.class.getSimpleName());
    private static Context appContext;
    private static EventTracker tracker;

    public static void init(Context context, EventTracker eventTracker) {
        appContext = context;
        tracker = eventTracker;
    }

    public static void report(Throwable t, String where) {
        logger.error(t);
        // Before init, errors are only logged, not queued.
        if (tracker == null) {
            return;
        }
        GameEvent event = new GameEvent(appContext, GameEvent.Type.AppError);
        Map<String, Object> params = new HashMap<>();
        params.put("where", where);
        // toString gives the exception class and its message, so the event needs no stack trace.
        params.put("error", t.toString());
        event.setParams(params);
        tracker.track(event);
    }
}
