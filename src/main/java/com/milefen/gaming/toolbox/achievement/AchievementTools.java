/*
 * Accepts achievements over the toolbox API and hands out the list that LocalConfigManager stores.
 * The single instance owns one single-thread executor, so accept calls run one at a time in call
 * order. Each one runs a blocking requester.call on that thread and posts either the success or
 * the failure callback to the main looper.
 */
package com.milefen.gaming.toolbox.achievement;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.toolbox.ApiRequest;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.ToolboxRequester;
import com.milefen.gaming.utils.Logger;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Achievements of the login: accept one for its reward. Requests run on one worker thread and
 * listener callbacks are posted to the main looper.
 */
public class AchievementTools {
    private static Logger logger = new Logger(AchievementTools.class.getSimpleName());
    /**
     * Created on the first getInstance call, under the class lock; the contexts of later calls are
     * ignored.
     */
    private static AchievementTools instance;

    private final ToolboxRequester requester;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    private AchievementTools(Context context) {
        requester = new ToolboxRequester(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    public static synchronized AchievementTools getInstance(Context context) {
        if (instance == null) {
            instance = new AchievementTools(context);
        }
        return instance;
    }

    /**
     * Reads the list cached from the last login; no request is made.
     */
    public List<AchievementModel> getAchievementList() {
        return LocalConfigManager.getInstance().getAchievements();
    }

    public void achievementAccept(String key, AchievementListener listener) {
        executor.execute(() -> {
            try {
                ApiRequest request = requester.newRequest();
                request.setPlaceKey(key);
                ApiResponse data = requester.call("/achievement/accept", request);
                // Amount and balance are copied into locals before posting, so the main-thread
                // callback does not touch the reply.
                int amount = data.getAmount();
                int balance = data.getBalance();
                mainHandler.post(() -> listener.onAcceptAchievement(amount, balance));
            } catch (Exception e) {
                logger.debug("achievementAccept exception. ", e);
                mainHandler.post(() -> listener.onAchievementFailure(e));
            }
        });
    }

    public interface AchievementListener {
        void onAcceptAchievement(int amount, int balance);

        void onAchievementFailure(Exception e);
    }
}
