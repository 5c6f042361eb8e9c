/*
 * Completes daily missions and doubles the last completed one through the toolbox API.
 * completeMission rebuilds and reads today's task, refuses a key with no completion left, sends
 * the request, then lowers the stored count and records the key, which multiple later sends again.
 * Both methods run on one single-thread executor in call order. Each posts either its success or
 * its failure callback to the main looper.
 */
package com.milefen.gaming.toolbox.mission;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.toolbox.ApiRequest;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.ConfigItem;
import com.milefen.gaming.toolbox.MissionTask;
import com.milefen.gaming.toolbox.ToolboxRequester;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Daily missions: complete one, then double the last completed. Requests run on one worker thread
 * and listener callbacks are posted to the main looper.
 */
public class MissionTools {
    private static Logger logger = new Logger(MissionTools.class.getSimpleName());
    /**
     * Created on the first getInstance call, under the class lock; the contexts of later calls are
     * ignored.
     */
    private static MissionTools instance;

    private final ToolboxRequester requester;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    /**
     * The key of the last mission completed in this process; multiple() doubles it.
     */
    private volatile String lastKey;

    private MissionTools(Context context) {
        requester = new ToolboxRequester(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    public static synchronized MissionTools getInstance(Context context) {
        if (instance == null) {
            instance = new MissionTools(context);
        }
        return instance;
    }

    /**
     * Refused without a request when the key is not in today's task or has no completion left.
     */
    public void completeMission(String key, DailyListener listener) {
        executor.execute(() -> {
            try {
                // Runs on the worker thread, after any earlier queued completion has updated the
                // counts.
                MissionConfig config = todayConfig(key);
                // Null means the key is not in today's task; a count of 0 means no completion is
                // left.
                if (config == null || config.getCount() <= 0) {
                    throw new IllegalStateException("mission not available today: " + key);
                }
                ApiResponse data = post("/mission/complete", key);
                // Reached only when the request succeeded, so a failed request leaves the
                // completion available.
                LocalConfigManager.getInstance().reduceMissionCount(key);
                lastKey = key;
                int amount = data.getAmount();
                int balance = data.getBalance();
                mainHandler.post(() -> listener.onDailySuccess(amount, balance));
            } catch (Exception e) {
                logger.debug("completeMission exception. ", e);
                mainHandler.post(() -> listener.onFailure(e));
            }
        });
    }

    public void multiple(MissionMultipleListener listener) {
        executor.execute(() -> {
            try {
                String key = lastKey;
                // Null until a completion succeeds in this process; it is not cleared here, so
                // repeated calls send the same key.
                if (key == null) {
                    throw new IllegalStateException("no completed mission to double");
                }
                ApiResponse data = post("/mission/multiple", key);
                int amount = data.getAmount();
                int balance = data.getBalance();
                mainHandler.post(() -> listener.onMultipleSuccess(amount, balance));
            } catch (Exception e) {
                logger.debug("multiple exception. ", e);
                mainHandler.post(() -> listener.onFailure(e));
            }
        });
    }

    /**
     * Stores today's task, built from the login's mission items (one completion each), unless one
     * is stored for today already; then looks the key up in the stored task.
     */
    private MissionConfig todayConfig(String key) {
        // Each call that finds items hands saveMissionTask a new task with a count of 1 per item,
        // then reads back whatever is stored, so the counts come from the stored task.
        List<ConfigItem> items = LocalConfigManager.getInstance().getMissionItems();
        // With no mission items, the stored task is read as it is.
        if (!items.isEmpty()) {
            List<MissionConfig> configs = new ArrayList<>();
            for (ConfigItem item : items) {
                configs.add(new MissionConfig(item.getKey(), 1));
            }
            LocalConfigManager.getInstance().saveMissionTask(new MissionTask(configs));
        }
        MissionTask task = LocalConfigManager.getInstance().getMissionTask();
        // No stored task, or one without a list, means nothing is available.
        if (task == null || task.getMissionConfigs() == null) {
            return null;
        }
        for (MissionConfig config : task.getMissionConfigs()) {
            // Keys compare exactly; null keys are skipped and the first match wins.
            if (config.getMissionKey() != null && config.getMissionKey().equals(key)) {
                return config;
            }
        }
        return null;
    }

    /**
     * The mission key travels in the place-key field of the request.
     */
    private ApiResponse post(String path, String key) throws Exception {
        ApiRequest request = requester.newRequest();
        request.setPlaceKey(key);
        return requester.call(path, request);
    }

    public interface DailyListener {
        void onDailySuccess(int amount, int balance);

        void onFailure(Exception e);
    }

    public interface MissionMultipleListener {
        void onMultipleSuccess(int amount, int balance);

        void onFailure(Exception e);
    }
}
