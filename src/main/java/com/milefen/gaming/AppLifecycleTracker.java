/*
 * Turns app lifecycle moments into GameEvent records and hands them to the EventTracker. init must
 * run before getInstance, because getInstance returns null until then.
 */
package com.milefen.gaming;

import android.content.Context;

import com.milefen.gaming.events.GameEvent;
import com.milefen.gaming.h.EventTracker;

/**
 * Tracks the app's launch, foreground, background and terminate as events.
 */
public class AppLifecycleTracker {
    private static AppLifecycleTracker instance;
    private final Context context;
    private final EventTracker tracker;

    private AppLifecycleTracker(Context context, EventTracker tracker) {
        this.context = context;
        this.tracker = tracker;
    }

    /**
     * Each call replaces the shared instance, so the latest context and tracker win.
     */
    public static void init(Context context, EventTracker tracker) {
        instance = new AppLifecycleTracker(context, tracker);
    }

    public static AppLifecycleTracker getInstance() {
        return instance;
    }

    public void onLaunch() {
        tracker.track(new GameEvent(context, GameEvent.Type.AppLaunch));
    }

    public void onForeground() {
        tracker.track(new GameEvent(context, GameEvent.Type.AppForeground));
    }

    public void onBackground() {
        tracker.track(new GameEvent(context, GameEvent.Type.AppBackground));
    }

    public void onTerminate() {
        tracker.track(new GameEvent(context, GameEvent.Type.AppTerminate));
    }
}
