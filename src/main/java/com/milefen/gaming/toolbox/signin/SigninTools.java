/*
 * Runs daily sign-in through the toolbox API and decides locally when sign-in and its double are
 * allowed, by comparing the stored SigninConfig's last date with today's date from
 * LocalConfigManager. completeSignin sends the request on the single worker thread. Only on
 * success does it stamp today into the config and store the config back, which turns allowSign off
 * and allowMultiple on for the rest of the day.
 */
package com.milefen.gaming.toolbox.signin;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.toolbox.ApiResponse;
import com.milefen.gaming.toolbox.ToolboxRequester;
import com.milefen.gaming.utils.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Daily sign-in, driven by the login's SigninConfig. Requests run on one worker thread and
 * listener callbacks are posted to the main looper.
 */
public class SigninTools {
    private static Logger logger = new Logger(SigninTools.class.getSimpleName());
    private static SigninTools instance;

    private final ToolboxRequester requester;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    private SigninTools(Context context) {
        requester = new ToolboxRequester(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    public static synchronized SigninTools getInstance(Context context) {
        if (instance == null) {
            instance = new SigninTools(context);
        }
        return instance;
    }

    /**
     * Sign-in is on and the user has not signed in today.
     */
    public boolean allowSign() {
        SigninConfig config = LocalConfigManager.getInstance().getSigninConfig();
        String today = LocalConfigManager.getInstance().getTodayDate();
        // today is the receiver of equals, so a null lastDate, as before any sign-in, counts as
        // not signed in today.
        return config.isEnabled() && !today.equals(config.getLastDate());
    }

    /**
     * Sign-in is on, the user signed in today and that day's double is not used yet.
     */
    public boolean allowMultiple() {
        SigninConfig config = LocalConfigManager.getInstance().getSigninConfig();
        String today = LocalConfigManager.getInstance().getTodayDate();
        // Nothing in this code sets multipled; its value comes only from the login's config.
        return config.isEnabled() && today.equals(config.getLastDate()) && !config.isMultipled();
    }

    public void completeSignin(SigninListener listener) {
        executor.execute(() -> {
            try {
                ApiResponse data = requester.call("/signin", requester.newRequest());
                // Amount and balance are read before the config update, so an exception in that
                // update still reports onFailure and no success is posted.
                int amount = data.getAmount();
                int balance = data.getBalance();
                // The config is read again after the request, so the new date is written onto the
                // latest stored copy.
                SigninConfig config = LocalConfigManager.getInstance().getSigninConfig();
                config.setLastDate(LocalConfigManager.getInstance().getTodayDate());
                LocalConfigManager.getInstance().setSigninConfig(config);
                mainHandler.post(() -> listener.onSigninSuccess(amount, balance));
            } catch (Exception e) {
                logger.debug("completeSignin exception. ", e);
                mainHandler.post(() -> listener.onFailure(e));
            }
        });
    }

    public interface SigninListener {
        void onSigninSuccess(int amount, int balance);

        void onFailure(Exception e);
    }
}
