/*
 * Runs on its own thread as a report loop. Each beat takes a snapshot of the queued events and
 * sends them together with ids and ad counters. When the server answers 200 with a config, it
 * drops the sent events and applies the config. It then sleeps for the configured interval, or for
 * 5 seconds after a failure. The first successful beat notifies a listener once.
 */
package com.milefen.gaming.internal;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milefen.gaming.AdStatsManager;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.f.ConfigResponse;
import com.milefen.gaming.h.DeviceIdProvider;
import com.milefen.gaming.h.EventTracker;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Background loop: posts the queued events and the ad counters to the report URL, applies the
 * config that comes back, then sleeps for the configured interval. A failed beat keeps the events
 * for the next one.
 */
public class Heartbeat implements Runnable {
    private static Logger logger = new Logger(Heartbeat.class.getSimpleName());
    private static final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");
    /**
     * The wait after a failed beat, so retries come faster than the usual interval.
     */
    private static final int RETRY_SECONDS = 5;

    private final Context context;
    private final LocalStorage storage;
    /**
     * Three-second connect and read limits keep one beat from stalling the loop for long.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build();
    private FirstHeartbeatListener firstHeartbeatListener;
    /**
     * Read and written only by the thread running the loop; it makes the first-success callback
     * fire once.
     */
    private boolean succeeded;

    public interface FirstHeartbeatListener {
        void onFirstHeartbeatSuccess();
    }

    public Heartbeat(Context context, LocalStorage storage, EventTracker eventTracker) {
        this.context = context;
        this.storage = storage;
    }

    public void setFirstHeartbeatListener(FirstHeartbeatListener listener) {
        this.firstHeartbeatListener = listener;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // For example, an interval of 60 sleeps 60 s after a good beat, and any failure sleeps
            // 5 s.
            int seconds = beat() ? LocalConfigManager.getInstance().getHeartbeatInterval() : RETRY_SECONDS;
            try {
                // The floor of one second keeps an interval of zero or less from turning the loop
                // into a busy spin.
                Thread.sleep(TimeUnit.SECONDS.toMillis(Math.max(1, seconds)));
            } catch (InterruptedException e) {
                // sleep clears the interrupt flag when it throws, so the loop condition would not
                // see the interrupt; returning here is what stops the thread.
                return;
            }
        }
    }

    /**
     * One report. True when the server answered with a config reply.
     */
    boolean beat() {
        // A copy is taken, so events tracked while the request is in flight stay queued.
        List<JsonElement> events = storage.pending();
        JsonArray array = new JsonArray();
        for (JsonElement e : events) {
            array.add(e);
        }
        JsonObject body = new JsonObject();
        body.addProperty("ak", GameSDK.getAppKey());
        body.addProperty("channel", GameSDK.getChannel());
        body.addProperty("yldid", DeviceIdProvider.getInstance().getYldId(context));
        body.addProperty("uid", LocalConfigManager.getInstance().getReUserId());
        body.add("events", array);
        body.add("stats", AdStatsManager.getInstance(context).toJson());
        Request request = new Request.Builder()
                .url(LocalConfigManager.getInstance().getReportUrl())
                .post(RequestBody.create(jsonMediaType, body.toString()))
                .build();
        ConfigResponse resp;
        try (Response response = httpClient.newCall(request).execute()) {
            // A non-200 status or an empty body counts as a failure, and the events stay for the
            // next beat.
            if (response.code() != 200 || response.body() == null) {
                logger.error("heartbeat failed: HTTP " + response.code());
                return false;
            }
            resp = ConfigResponse.fromJson(response.body().string());
        } catch (IOException | RuntimeException e) {
            logger.error("heartbeat failed: " + e);
            return false;
        }
        // Only as many events as were sent are removed from the front. For example, if 3 were sent
        // and 2 more arrived during the request, those 2 remain.
        storage.remove(events.size());
        LocalConfigManager.getInstance().handleConfigResponse(resp);
        // The listener is called on this background thread, after the new config has been applied.
        if (!succeeded) {
            succeeded = true;
            if (firstHeartbeatListener != null) {
                firstHeartbeatListener.onFirstHeartbeatSuccess();
            }
        }
        return true;
    }
}
