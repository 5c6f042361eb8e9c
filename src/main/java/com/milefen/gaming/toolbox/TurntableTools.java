/*
 * Performs a turntable login on a single background thread and reports the outcome on the main
 * thread, following the same flow as Toolbox's login. A successful reply's common configuration,
 * along with the logged-in and authorized flags, is kept in this singleton. isEnabled is true only
 * after such a login, and a -200 reply or any refusal resets them. Listeners receive the reply's
 * start and end dates together with the current configuration.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.utils.Logger;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TurntableTools {
    private static Logger logger = new Logger(TurntableTools.class.getSimpleName());
    private boolean authorized;
    private boolean loggedIn;
    private CommonConfig commonConfig;
    private final TurntableRequester requester;
    private static TurntableTools instance;
    private final Handler mainHandler;
    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * A single thread over an unbounded queue, so repeated login calls run one at a time in the
     * order they were made.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    private TurntableTools(Context context) {
        commonConfig = new CommonConfig(new HashMap<>());
        mainHandler = new Handler(context.getMainLooper());
        requester = new TurntableRequester(context);
        resetState();
    }

    /**
     * Swaps in a new empty config rather than clearing the old map, so a config already handed to
     * an earlier listener stays intact.
     */
    private void resetState() {
        authorized = false;
        loggedIn = false;
        commonConfig = new CommonConfig(new HashMap<>());
    }

    public static synchronized TurntableTools getInstance(Context context) {
        if (instance == null) {
            instance = new TurntableTools(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        return loggedIn && authorized;
    }

    public void login(LoginListener listener) {
        executor.execute(new LoginTask(listener));
    }

    public interface LoginListener {
        void onSuccess(boolean authorized, String startDate, String endDate, CommonConfig config);

        void onFailure(Exception e);
    }

    private class LoginTask implements Runnable {
        private final LoginListener listener;

        LoginTask(LoginListener listener) {
            this.listener = listener;
        }

        private void dispatchResult(ApiResult result) {
            // When the reply has no data part, both dates are empty strings.
            String startDate = result.getData() != null ? result.getData().getStartDate() : "";
            String endDate = result.getData() != null ? result.getData().getEndDate() : "";
            mainHandler.post(() -> this.notifySuccess(startDate, endDate));
        }

        private void notifyFailure(Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }

        private void notifySuccess(String startDate, String endDate) {
            // Reads loggedIn and commonConfig when the main thread runs it. After a -200 reply
            // these are false and an empty config.
            this.listener.onSuccess(loggedIn, startDate, endDate, commonConfig);
        }

        @Override
        public void run() {
            try {
                ApiResult result = requester.login();
                // Code -200 is not a failure here. The state is reset, and dispatchResult still
                // reports onSuccess.
                if (result.getCode() == ToolboxRequester.STATUS_CODE_UNUSABLE) {
                    resetState();
                } else {
                    if (result.getCode() != ToolboxRequester.STATUS_CODE_SUCCESS) {
                        resetState();
                        notifyFailure(new RedEnvelopeException(result));
                        return;
                    }

                    // getCommonConfig reads conf directly, so a response without conf throws here,
                    // before the flags are set, and the catch reports onFailure.
                    commonConfig = result.getData().getCommonConfig();
                    loggedIn = true;
                    authorized = true;
                }
                dispatchResult(result);
            } catch (Exception e) {
                notifyFailure(e);
                logger.debug("login exception. ", e);
            }
        }
    }
}
