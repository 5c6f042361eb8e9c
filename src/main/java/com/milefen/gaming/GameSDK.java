/*
 * Sets up the SDK once per process from an Application and exposes static accessors over a single
 * instance created when the class loads. initialize must run on the main thread. It reads the
 * YOLOO_* meta-data and hands off to initSdk. initSdk reads the UMENG_* and WECHAT_APPID keys,
 * builds the shared storage and event tracker, and starts Umeng, error reporting, lifecycle
 * tracking, the heartbeat thread and the install-param lookup, and only then marks the SDK
 * initialized. The installReported flag is shared with InstallParamsListener and
 * InstallReportTask, which lock on this instance so that only the first of them records the
 * inviter id. The optional listener runs on the main thread after the first successful heartbeat.
 */
package com.milefen.gaming;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sh.sdk.shareinstall.ShareInstall;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.milefen.gaming.adapters.AdapterManager;
import com.milefen.gaming.internal.ErrorReporter;
import com.milefen.gaming.h.EventTracker;
import com.milefen.gaming.internal.Heartbeat;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.internal.LocalStorage;
import com.milefen.gaming.internal.SessionTracker;
import com.milefen.gaming.utils.AppVersionInfo;
import com.milefen.gaming.utils.DeviceIdentifiers;
import com.milefen.gaming.utils.Logger;

import java.util.List;
import java.util.Timer;

public class GameSDK {
    /**
     * Created in the static block, so the static accessors can dereference it even before
     * initialize runs.
     */
    private static GameSDK instance;
    /**
     * Application context, set by initialize after the main-thread check; canShowInterstitial
     * passes it to AdStatsManager.
     */
    private static Context appContext;
    /**
     * Read from the YOLOO_LOGGABLE meta-data; Bundle.getBoolean gives false when the key is
     * absent.
     */
    private static boolean loggable;
    private static Logger logger;
    /**
     * Set to true only as the last step of initSdk; after that, a second initialize call just logs
     * a warning.
     */
    private static boolean initialized;
    private boolean useCoin;
    private Application application;
    private String appKey;
    private String channel;
    private String umengAppKey;
    private String umengChannel;
    private String wechatAppId;
    private Handler mainHandler;
    private LocalStorage storage;
    private Heartbeat heartbeat;
    private EventTracker eventTracker;
    private AdapterManager adapterManager;
    /**
     * Guarded by synchronizing on this instance; whichever install callback first sees it false
     * sets the inviter id and flips it.
     */
    boolean installReported;

    /**
     * Answers both canShowInterstitial overloads.
     */
    private FrequencyCapper interstitialManager = new FrequencyCapper();

    private GameSDK() {

    }

    static {
        logger = new Logger(GameSDK.class.getSimpleName());
        instance = new GameSDK();
        initialized = false;
    }

    @SuppressWarnings("WeakerAccess")
    public interface InitializeListener {
        void onFinished();
    }

    @SuppressWarnings("unused")
    public static String getAppKey() {
        return instance.appKey;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getChannel() {
        return instance == null ? "" : instance.channel;
    }

    /**
     * Synchronized on the instance, which also serializes it with the install callbacks that lock
     * the same object. Order matters here: LocalConfigManager must be initialized before its
     * getInstance() is used, and storage must exist before the EventTracker and Heartbeat that
     * take it.
     */
    private synchronized void initSdk(final Application app, String key, String channel, final InitializeListener listener) {
        if (initialized) {
            Log.w("YolooSDK", String.format("%s already initialized with APP_KEY '%s'", "Yoloo SDK", key));
            return;
        }

        // checkManifestMeta also fills umengAppKey, umengChannel and wechatAppId, which later
        // steps read, so it must come first; on failure nothing is set up and initialized stays
        // false.
        if (!checkManifestMeta(app)) {
            Log.e("YolooSDK", "!!!!!!!!!!!!!!!!!!!!!!");
            Log.e("YolooSDK", String.format("%s init failed.", "Yoloo SDK"));
            Log.e("YolooSDK", "!!!!!!!!!!!!!!!!!!!!!!");
            return;
        }
        // Used to post the listener callback to the main thread, because the first heartbeat is
        // reported from the heartbeat's own thread.
        mainHandler = new Handler(app.getMainLooper());

        Log.i("YolooSDK", String.format("%s initialize with APP_KEY '%s' '%s'; SDK version is %s",
                "Yoloo SDK", key, channel, "2.1.1"));
        // 从现在开始，不要再写return语句

        this.application = app;
        appKey = key;
        this.channel = channel;

        // LocalConfigManager.getInstance() is used just below, so init has to run before it.
        LocalConfigManager.init(app.getApplicationContext());

        storage = new LocalStorage(application.getApplicationContext());
        eventTracker = new EventTracker(storage);
        adapterManager = new AdapterManager();

        // Relies on LocalConfigManager.init above; it logs the device id and the stored user id.
        Log.i("YolooSDK", String.format("did: %s, yluid: %s", DeviceIdentifiers.getDeviceId(app), LocalConfigManager.getInstance().getReUserId()));
        // Environment.Production turns Umeng logging off and encryption on; initUmeng also stores
        // the event tracker that YolooEvents uses.
        YolooEvents.initUmeng(app.getApplicationContext(), umengAppKey, umengChannel, Environment.Production, eventTracker);

        Log.d("Test", "DeviceConfigEx.getDeviceIdForGeneral: " + DeviceConfig.getDeviceIdForGeneral(application));

        // 初始化友盟统计用的key
        LocalConfigManager.getInstance().setSessionKey(umengAppKey);
        // The anonymous listener keeps its own flag, so adapters are set up on the first config
        // update only and later updates just log. An adapter failure is logged and still marks the
        // flag, so it is not retried.
        LocalConfigManager.setUpdateListener(new LocalConfigManager.ConfigUpdateListener() {
            private boolean mAdaptersInitialized = false;

            @Override
            public void onLocalConfigUpdated() {
                initAdapterConfigurations();
            }

            private void initAdapterConfigurations() {
                if (!mAdaptersInitialized) {
                    logger.debug("initialize adapters");
                    try {
                        adapterManager.init(app.getApplicationContext());
                    } catch (Exception e) {
                        Log.e("YolooSDK", "fatal! Fail to init adapters");
                    }
                    mAdaptersInitialized = true;
                } else {
                    logger.debug("adapter config manager already initialized ");
                }
            }
        });

        ErrorReporter.init(app.getApplicationContext(), eventTracker);

        AppLifecycleTracker.init(app.getApplicationContext(), eventTracker);

        // From here on, every activity's lifecycle goes through the callbacks below.
        application.registerActivityLifecycleCallbacks(new GameSDK.ActivityLifecycleCallbacks(application));

        heartbeat = new Heartbeat(app.getApplicationContext(), storage, eventTracker);
        // The listener is null-checked on success, and onFinished is posted through mainHandler
        // rather than called directly.
        heartbeat.setFirstHeartbeatListener(new Heartbeat.FirstHeartbeatListener() {
            @Override
            public void onFirstHeartbeatSuccess() {
                if (listener != null) {
                    mainHandler.post(() -> listener.onFinished());
                }
            }
        });
        // The heartbeat runs as a Runnable on a plain new thread, not on mainHandler.
        new Thread(heartbeat).start();

        // Two paths race to record the inviter id: this install-params callback and a daemon Timer
        // that fires after 2000 ms and falls back to id 0. The installReported flag lets the first
        // one win.
        ShareInstall.getInstallParams(new InstallParamsListener(this));
        new Timer(true).schedule(new InstallReportTask(this), 2000);

        YolooShare.initialize(app, wechatAppId);

        // Set last, so isReady stays false if any step above throws; initialize's catch then logs
        // the error, and a later call runs initSdk again.
        initialized = true;
    }

    /**
     * Stores the Umeng and WECHAT_APPID values into fields as a side effect. Returns false if the
     * package lookup fails, the meta-data is missing, or UMENG_APPKEY or UMENG_CHANNEL is empty;
     * WECHAT_APPID may be null.
     */
    private boolean checkManifestMeta(Application app) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("YolooSDK", "fail to check umeng meta-data", e);
            return false;
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            Log.e("YolooSDK", "<meta-data> not found in <application> in AndroidManifest.xml");
            return false;
        }
        this.umengAppKey = metaData.getString("UMENG_APPKEY");
        this.umengChannel = metaData.getString("UMENG_CHANNEL");
        this.wechatAppId = metaData.getString("WECHAT_APPID");
        if (TextUtils.isEmpty(umengAppKey)) {
            Log.e("YolooSDK", String.format("<meta-data android:name=\"%s\" ... > not found in <application> or value is empty. Please check your AndroidManifest.xml", "UMENG_APPKEY"));
            return false;
        }
        if (TextUtils.isEmpty(umengChannel)) {
            Log.e("YolooSDK", String.format("<meta-data android:name=\"%s\" ... > not found in <application> or value is empty. Please check your AndroidManifest.xml", "UMENG_CHANNEL"));
            return false;
        }
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public static void initialize(Application app) {
        initialize(app, null);
    }

    @SuppressWarnings("WeakerAccess")
    public static void initialize(final Application app, final InitializeListener listener) {
        try {
            // Compares loopers by identity; a background caller gets only an error log.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                Log.e("YolooSDK", String.format("%s can only be initialized on the main thread.", "Yoloo SDK"));
                return;
            }
            appContext = app.getApplicationContext();
            PackageManager packageManager = app.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                Log.e("YolooSDK", "<meta-data> not found in <application> in AndroidManifest.xml");
                return;
            }
            String key = metaData.getString("YOLOO_APPKEY");
            String channel = metaData.getString("YOLOO_CHANNEL");
            String umengChannel = metaData.getString("UMENG_CHANNEL");
            loggable = metaData.getBoolean("YOLOO_LOGGABLE");
            // A non-empty UMENG_CHANNEL overrides YOLOO_CHANNEL: with YOLOO_CHANNEL a and
            // UMENG_CHANNEL b, channel is b, so YOLOO_CHANNEL may be absent when UMENG_CHANNEL is
            // set.
            if (!TextUtils.isEmpty(umengChannel)) {
                channel = umengChannel;
            }

            if (TextUtils.isEmpty(key)) {
                Log.e("YolooSDK", String.format("<meta-data android:name=\"%s\" ... > not found in <application> or value is empty. Please check your AndroidManifest.xml", "YOLOO_APPKEY"));
                return;
            }

            if (TextUtils.isEmpty(channel)) {
                Log.e("YolooSDK", String.format("<meta-data android:name=\"%s\" ... > not found in <application> or value is empty. Please check your AndroidManifest.xml", "YOLOO_CHANNEL"));
                return;
            }

            // The isEmpty checks above already rule out null here.
            assert key != null;
            assert channel != null;
            startInit(app, key, channel, listener);
        } catch (Throwable t) {
            Log.e("YolooSDK", "Fail to initialize Game SDK", t);
            logger.error(t);
        }
    }

    private static void startInit(final Application app, String key, String channel, final InitializeListener listener) {
        instance.initSdk(app, key, channel, listener);
    }

    /**
     * Package-private twin of isInitialized; YolooConfig calls it to reject reads before setup.
     */
    static boolean isReady() {
        return initialized;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isInitialized() {
        return initialized;
    }

    @SuppressWarnings("unused")
    public static boolean canShowInterstitial() {
        return instance.interstitialManager.shouldShow();
    }

    /**
     * Asks the capper for this placement, then counts the trigger every time. It records a show
     * only when allowed and reports the decision to AdStatsManager either way.
     */
    public static boolean canShowInterstitial(String placement) {
        boolean shouldShow = instance.interstitialManager.shouldShow(placement);
        AdStatsManager.getInstance(appContext).incrementInterstitialTrigger(placement);
        if (shouldShow) {
            AdStatsManager.getInstance(appContext).recordInterstitialShown(placement);
        }
        AdStatsManager.getInstance(appContext).updateInterstitialTrigger(shouldShow, placement);
        return shouldShow ;
    }

    public static boolean isLogable() {
        return loggable;
    }

    /**
     * Turns activity callbacks into app-level foreground and background events by asking
     * ActivityManager, after each pause or stop, whether a process of this package is in the
     * foreground.
     */
    private static class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Result of the last pause or stop check; while it is true, a resume counts as a move
         * between activities inside the app rather than a return from the background.
         */
        private boolean mLastStopIsForeground = false;
        private Application mApp;
        /**
         * Makes onLaunch fire only on the first resume this callback object sees.
         */
        private boolean mIsFirstRun = true;

        ActivityLifecycleCallbacks(Application app) {
            this.mApp = app;
        }

        @SuppressWarnings("deprecation")
        private boolean isAppOnForeground(Context context) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                assert activityManager != null;
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses == null) {
                    return false;
                }
                String packageName = AppVersionInfo.getPackageName(context);
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.startsWith(packageName)) {
                        return true;
                    }
                }
            } catch (Throwable t) {
                ErrorReporter.report(t, "isAppOnForeground");
            }
            return false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // For example, when the app returns from the background the last stop found no
            // foreground process, so both the session tracker and the lifecycle tracker get
            // onForeground.
            if (!mLastStopIsForeground) {
                SessionTracker.getInstance().onForeground(mApp.getApplicationContext());
                AppLifecycleTracker.getInstance().onForeground();
            }
            // Runs after the foreground check, so on first launch onForeground comes before
            // onLaunch.
            if (mIsFirstRun) {
                AppLifecycleTracker.getInstance().onLaunch();
                mIsFirstRun = false;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Refreshing the state on pause means a resume that follows a pause without a stop
            // uses the state from that pause.
            mLastStopIsForeground = isAppOnForeground(activity.getApplicationContext());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mLastStopIsForeground = isAppOnForeground(activity.getApplicationContext());
            // Only a stop that leaves no foreground process of this package ends the session;
            // stopping one activity while another is shown does not.
            if (!mLastStopIsForeground) {
                SessionTracker.getInstance().onBackground();
                AppLifecycleTracker.getInstance().onBackground();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Called for each destroyed activity, not only the last one.
            AppLifecycleTracker.getInstance().onTerminate();
        }
    }

    /**
     * Stored on the singleton; within this class only isUseCoin reads it.
     */
    public static void setUseCoin(boolean b) {
        instance.useCoin = b;
    }

    public static boolean isUseCoin() {
        return instance.useCoin;
    }
}
