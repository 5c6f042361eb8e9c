/*
 * Adds each tracked event to the persistent LocalStorage queue, which the heartbeat reads.
 */
package com.milefen.gaming.h;

import com.milefen.gaming.events.GameEvent;
import com.milefen.gaming.internal.LocalStorage;

/**
 * Queues events for the heartbeat to send.
 */
public class EventTracker {
    private final LocalStorage storage;

    public EventTracker(LocalStorage storage) {
        this.storage = storage;
    }

    public void track(GameEvent event) {
        storage.add(event);
    }
}
