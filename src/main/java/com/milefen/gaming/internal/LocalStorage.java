package com.milefen.gaming.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.milefen.gaming.events.GameEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of tracked events, kept in SharedPreferences so that it survives a restart.
 */
public class LocalStorage {
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final List<JsonElement> events = new ArrayList<>();

    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences("gamesdk.events", Context.MODE_PRIVATE);
        for (JsonElement e : JsonParser.parseString(prefs.getString("events", "[]")).getAsJsonArray()) {
            events.add(e);
        }
    }

    public synchronized void add(GameEvent event) {
        events.add(gson.toJsonTree(event));
        save();
    }

    /**
     * A copy of the queued events, oldest first.
     */
    public synchronized List<JsonElement> pending() {
        return new ArrayList<>(events);
    }

    /**
     * Drops the first count events, those a heartbeat has sent.
     */
    public synchronized void remove(int count) {
        events.subList(0, Math.min(count, events.size())).clear();
        save();
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (JsonElement e : events) {
            array.add(e);
        }
        prefs.edit().putString("events", array.toString()).apply();
    }
}
