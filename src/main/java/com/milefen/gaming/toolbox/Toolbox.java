/*
 * Runs the toolbox login against the server on a background thread and delivers the outcome on the
 * main thread. login() queues a LoginTask that calls ToolboxRequester.login and stores the
 * returned balance, user id and configuration in LocalConfigManager. It also keeps the player's
 * nickname, sex and head URL in this object, then posts to the listener. wxLogin() queues a task
 * that sends an authorization code and reports the returned profile. Both tasks share one
 * single-thread executor, so they run one after another in the order queued, and getInstance hands
 * out one shared instance.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.AssetFileStore;
import com.milefen.gaming.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * toolbox manager class for interacting with the server
 */
public class Toolbox {
    private static Logger logger = new Logger(Toolbox.class.getSimpleName());

    /**
     * Static and replaced by every getInstance call, so loadShareImg uses the most recently passed
     * context. requester and mainHandler keep the context from the first call.
     */
    private static Context appContext;

    private final ToolboxRequester requester;
    private static Toolbox instance;
    private final Handler mainHandler;

    private boolean authorized;

    public String headUrl;

    public String nickName;

    public int sex;

    private final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();

    private boolean loggedIn;

    /**
     * One core thread and at most one thread, over an unbounded queue. Every task waits its turn,
     * so a wxLogin queued behind a login starts only after that login finishes.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    private Toolbox(Context context) {
        requester = new ToolboxRequester(context);
        // Built on the main looper, so every posted listener callback runs on the main thread.
        mainHandler = new Handler(context.getMainLooper());
        resetSession();
    }

    /**
     * A null bitmap, as after a failed fetch, gives null rather than an empty array. PNG is
     * lossless, so the quality argument 100 has no effect.
     */
    private byte[] toPngBytes(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Clears the login flag and stores an empty red envelope config, so readers of
     * LocalConfigManager see no stale settings. authorized is not changed here.
     */
    private void resetSession() {
        loggedIn = false;
        LocalConfigManager.getInstance().setRedEnvelopeConfig(new RedEnvelopeConfig(new HashMap<>()));
    }

    public static synchronized Toolbox getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new Toolbox(context);
        }

        return instance;
    }

    /**
     * The balance is read from LocalConfigManager, which a successful login fills with the server
     * balance.
     */
    public Integer getAccountBalance() {
        return LocalConfigManager.getInstance().getAccountBalance();
    }

    public String getNickName() {
        return nickName;
    }

    public void loadShareImg() {
        // An existing file is kept, so the image is downloaded at most once until that file is
        // removed.
        if (AssetFileStore.exists(appContext, "share", "to_share.png")) return;
        Bitmap bitmap = null;
        try {
            // A failed download is only printed. bitmap stays null, and that null is passed on to
            // the save.
            bitmap = requester.fetchShareImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] img = toPngBytes(bitmap);
        AssetFileStore.save(appContext, "share", "to_share.png", img);
    }

    public void login(LoginListener listener) {
        executor.execute(new LoginTask(listener));
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public interface LoginListener {
        void onSuccess(boolean authorized, int accountBalance, RedEnvelopeConfig config);

        void onFailure(Exception e);
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public interface WXLoginListener {
        void onWxLoginSuccess(String nickName, int sex, String headUrl);

        void onWxLoginFailure(Exception e);
    }

    public void wxLogin(String code, WXLoginListener wxLoginListener) {
        executor.execute(new WXLoginTask(code, wxLoginListener));
    }

    private class WXLoginTask implements Runnable {
        private final String code;
        private final WXLoginListener listener;

        WXLoginTask(String code, WXLoginListener listener) {
            this.code = code;
            this.listener = listener;
        }

        private void notifySuccess(ApiResult result) {
            // Reads name, sex and head URL from the reply's data part. This object's own profile
            // fields are not updated by this path.
            this.listener.onWxLoginSuccess(result.getData().getNickName(), result.getData().getSex(), result.getData().getHeadImgUrl());
        }

        private void notifyFailure(Exception e) {
            this.listener.onWxLoginFailure(e);
        }

        private void notifyApiError(ApiResult result) {
            this.listener.onWxLoginFailure(new RedEnvelopeException(result));
        }

        @Override
        public void run() {
            try {
                ApiResult result = requester.wxLogin(code);
                // Any code other than 0 goes to onWxLoginFailure wrapped in a
                // RedEnvelopeException. Code -200 gets no special handling here, unlike in
                // LoginTask.
                if (result.getCode() != ToolboxRequester.STATUS_CODE_SUCCESS) {
                    mainHandler.post(() -> notifyApiError(result));
                } else {
                    mainHandler.post(() -> notifySuccess(result));
                }
            } catch (Exception e) {
                if (this.listener != null) {
                    mainHandler.post(() -> notifyFailure(e));
                }
            }
        }
    }

    private class LoginTask implements Runnable {
        private final LoginListener listener;

        LoginTask(LoginListener listener) {
            this.listener = listener;
        }

        private void notifySuccess() {
            // Runs when the main thread handles the posted message. So it reports loggedIn, the
            // balance and the config as they are at that moment, not as they were when posted.
            this.listener.onSuccess(loggedIn, getAccountBalance(), LocalConfigManager.getInstance().getRedEnvelopeConfig());
        }

        private void notifyFailure(Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(e);
                }
            });
        }

        private void postSuccess() {
            mainHandler.post(() -> this.notifySuccess());
        }

        @Override
        public void run() {
            try {
                ApiResult result = requester.login();
                // STATUS_CODE_UNUSABLE (-200) is not treated as a failure. The session is reset,
                // and onSuccess still fires with loggedIn false and the session's empty config.
                if (result.getCode() == ToolboxRequester.STATUS_CODE_UNUSABLE) {
                    // config not usable
                    resetSession();

                    postSuccess();

                } else {
                    // Any other non-zero code, including the -100 the requester builds for a
                    // non-200 HTTP reply, clears the session and reports onFailure. The return
                    // also skips loadShareImg.
                    if (result.getCode() != ToolboxRequester.STATUS_CODE_SUCCESS) {
                        resetSession();
                        notifyFailure(new RedEnvelopeException(result));
                        return;
                    }

                    // Only for code 0. The uid, balance and configuration are stored before
                    // success is posted, so the listener reads fresh values. A missing balance
                    // makes intValue throw before the session is set, and the catch reports
                    // onFailure.
                    LocalConfigManager.getInstance().setAccountBalance(result.getData().getBalance().intValue());
                    loggedIn = true;
                    authorized = true;
                    LocalConfigManager.getInstance().setFeatureEnabled(true);
                    LocalConfigManager.getInstance().setReUserId(result.getData().getUid());
                    LocalConfigManager.getInstance().setRedEnvelopeConfig(result.getData().getRedEnvelopeConfig());
                    LocalConfigManager.getInstance().setRedEnvelopeBuffs(result.getData().getConfig().getRedEnvelopeBuffs());
                    LocalConfigManager.getInstance().setMissionItems(result.getData().getConfig().getMissionItems());
                    LocalConfigManager.getInstance().setAchievements(result.getData().getConfig().getAchievements());
                    LocalConfigManager.getInstance().startTime = result.getData().getInterval();
                    LocalConfigManager.getInstance().stringSettings = result.getData().getConfig().getStringSettings();
                    LocalConfigManager.getInstance().setSigninConfig(result.getData().getConfig().getSigninConfig());
                    LocalConfigManager.getInstance().saveStateControl(result.getData().getConfig().getStateControl());
                    LocalConfigManager.getInstance().saveLoginDate(new Date().getTime());

                    // Prefers the wxUserInfo profile, and a null nickname there falls back to the
                    // top-level nickName. Without any wxUserInfo, sex becomes 0 and the head URL
                    // becomes empty.
                    if (result.getData().getWxUserInfo() != null) {
                        WxUserInfo userInfo = result.getData().getWxUserInfo();
                        setNickName(userInfo.getNickname() == null ? result.getData().getNickName() : userInfo.getNickname());
                        setSex(userInfo.getSex());
                        setHeadUrl(userInfo.getHeadImgUrl());
                    } else {
                        setNickName(result.getData().getNickName());
                        setSex(0);
                        setHeadUrl("");
                    }

                    postSuccess();
                }

                // Reached after both the -200 path and the success path, so the share image is
                // fetched on the worker thread after the success callback is already queued.
                loadShareImg();
            } catch (Exception e) {
                // I/O errors, timeouts and a missing balance all arrive here and are reported
                // through onFailure.
                notifyFailure(e);
                logger.debug("login exception. ", e);
            }
        }
    }
}
