package com.milefen.gaming.toolbox;

import android.content.Context;
import android.os.Handler;

import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Red envelopes of one scene (the placekey): claim, open, double, withdraw. One instance per
 * scene, kept in LocalConfigManager.redEnvelopeTools. All scenes share one worker thread, so calls
 * run in submission order, and every listener callback is posted to the main looper.
 */
public class RedEnvelopeTools {
    private static Logger logger = new Logger(RedEnvelopeTools.class.getSimpleName());

    private static final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, taskQueue);

    private final String scene;
    private final ToolboxRequester requester;
    private final Handler mainHandler;

    /**
     * The claimed envelope not opened yet, and the last opened one (the one a double applies to).
     * Written on the worker thread before the success callback is posted.
     */
    private volatile Long unopenedId;
    private volatile Long openedId;

    private RedEnvelopeTools(Context context, String scene) {
        this.scene = scene;
        requester = new ToolboxRequester(context);
        mainHandler = new Handler(context.getMainLooper());
    }

    public static synchronized RedEnvelopeTools create(Context context, String scene) {
        Map<String, RedEnvelopeTools> all = LocalConfigManager.getInstance().redEnvelopeTools;
        RedEnvelopeTools tools = all.get(scene);
        if (tools == null) {
            tools = new RedEnvelopeTools(context, scene);
            all.put(scene, tools);
        }
        return tools;
    }

    /**
     * The feature flag: set by a successful Toolbox login and by each remote config reply.
     */
    public static boolean isEnabled() {
        return LocalConfigManager.getInstance().isFeatureEnabled();
    }

    /**
     * The login's red-envelope config, or an empty one before login.
     */
    public static RedEnvelopeConfig getConfig() {
        RedEnvelopeConfig config = LocalConfigManager.getInstance().getRedEnvelopeConfig();
        return config == null ? new RedEnvelopeConfig(new HashMap<>()) : config;
    }

    public boolean hasUnopenedRedEnvelope() {
        return unopenedId != null;
    }

    public void claimRedEnvelope(int level, String desc, ClaimRedEnvelopeListener listener) {
        submit(() -> {
            ApiResponse data = claim("/re/claim", level, desc);
            boolean opened = Boolean.TRUE.equals(data.getHasRe());
            int remain = data.getToRemain() == null ? 0 : data.getToRemain();
            int nextLevel = (data.getNum() == null ? 0 : data.getNum());
            return () -> listener.onSuccess(opened, remain, remain > 0, nextLevel);
        }, listener::onFailure);
    }

    public void claimMultipleRedEnvelope(int level, String desc, ClaimMultipleRedEnvelopeListener listener) {
        submit(() -> {
            ApiResponse data = claim("/re/claim/multiple", level, desc);
            boolean opened = Boolean.TRUE.equals(data.getHasRe());
            int remain = data.getToRemain() == null ? 0 : data.getToRemain();
            int count = (data.getCount() == null ? 0 : data.getCount());
            int nextLevel = (data.getNum() == null ? 0 : data.getNum());
            return () -> listener.onSuccess(opened, remain, count, remain > 0, nextLevel);
        }, listener::onFailure);
    }

    /**
     * Opens this scene's claimed envelope; with none, fails without a request.
     */
    public void openRedEnvelope(OpenRedEnvelopeListener listener) {
        submit(() -> {
            Long reid = unopenedId;
            if (reid == null) {
                throw new IllegalStateException("no unopened red envelope in scene " + scene);
            }
            ApiRequest request = requester.newRequest();
            request.setRedEnvelopeId(reid);
            ApiResponse data = requester.call("/re/open", request);
            unopenedId = null;
            openedId = reid;
            return () -> listener.onSuccess(data.getAmount(), data.getBalance(), data.getBuff());
        }, listener::onFailure);
    }

    /**
     * Doubles the last opened envelope of this scene; with none, fails without a request.
     */
    public void multipleRedEnvelope(MultipleRedEnvelopeListener listener) {
        submit(() -> {
            Long reid = openedId;
            if (reid == null) {
                throw new IllegalStateException("no opened red envelope in scene " + scene);
            }
            ApiRequest request = requester.newRequest();
            request.setRedEnvelopeId(reid);
            ApiResponse data = requester.call("/re/multiple", request);
            return () -> listener.onSuccess(data.getAmount(), data.getBalance(), data.getBuff());
        }, listener::onFailure);
    }

    public void applyForWithdrawal(int amount, ApplyForWithdrawalListener listener) {
        submit(() -> {
            ApiRequest request = requester.newRequest();
            request.setAmount(amount);
            ApiResponse data = requester.call("/re/withdraw", request);
            return () -> listener.onSuccess(data.getOrderNo(), data.getAmount());
        }, listener::onFailure);
    }

    public void getAllWithdrawalRecords(GetAllWithdrawalRecordsListener listener) {
        submit(() -> {
            ApiResponse<?> data = requester.call("/re/records", requester.newRequest());
            List<RedEnvelopeWithdrawalRecord> records = new ArrayList<>();
            if (data.getRecords() != null) {
                for (RecordItem item : data.getRecords()) {
                    records.add(new RedEnvelopeWithdrawalRecord(item));
                }
            }
            return () -> listener.onSuccess(records);
        }, listener::onFailure);
    }

    /**
     * Claims in this scene and, when the reply holds an envelope, keeps it as the unopened one.
     */
    private ApiResponse claim(String path, int level, String desc) throws Exception {
        ApiRequest request = requester.newRequest();
        request.setLevel(String.valueOf(level));
        request.setDescription(desc);
        request.setPlaceKey(scene);
        ApiResponse data = requester.call(path, request);
        if (Boolean.TRUE.equals(data.getHasRe())) {
            unopenedId = data.getRedEnvelopeId();
        }
        return data;
    }

    /**
     * Runs the task on the worker thread, then posts its success callback, or the exception, to
     * the main looper.
     */
    private void submit(Task task, Failure failure) {
        executor.execute(() -> {
            try {
                Runnable success = task.run();
                mainHandler.post(success);
            } catch (Exception e) {
                logger.debug("request exception. ", e);
                mainHandler.post(() -> failure.onFailure(e));
            }
        });
    }

    private interface Task {
        Runnable run() throws Exception;
    }

    private interface Failure {
        void onFailure(Exception e);
    }

    public interface ClaimRedEnvelopeListener {
        void onSuccess(boolean opened, int remain, boolean nextRedEnvelope, int nextLevel);

        void onFailure(Exception e);
    }

    public interface ClaimMultipleRedEnvelopeListener {
        void onSuccess(boolean opened, int remain, int count, boolean nextRedEnvelope, int nextLevel);

        void onFailure(Exception e);
    }

    public interface OpenRedEnvelopeListener {
        void onSuccess(Integer coins, Integer balance, Map<String, Integer> stat);

        void onFailure(Exception e);
    }

    public interface MultipleRedEnvelopeListener {
        void onSuccess(Integer coins, Integer balance, Map<String, Integer> stat);

        void onFailure(Exception e);
    }

    public interface ApplyForWithdrawalListener {
        void onSuccess(String orderNo, Integer amount);

        void onFailure(Exception e);
    }

    public interface GetAllWithdrawalRecordsListener {
        void onSuccess(List<RedEnvelopeWithdrawalRecord> records);

        void onFailure(Exception e);
    }
}
