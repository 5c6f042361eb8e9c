/*
 * Bridges the Unity game to the red-envelope, mission, achievement, sign-in, analytics and sharing
 * SDKs through one lazily created singleton. Each method either returns a synchronous SDK value or
 * wraps an SDK callback in a game-side listener, sometimes flattening results into '*', '#' and
 * '&' delimited strings for the Unity side to split. The red-envelope methods that check
 * enablement first call RedEnvelopeTools.create for a scene name and only then read the static
 * RedEnvelopeTools.isEnabled flag. Most calls reach an Android context through
 * UnityPlayerActivity.m_instace, so they need that activity to exist; InitRed instead uses the
 * Application instance.
 */
package com.solnevik.numgame;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.YolooConfig;
import com.milefen.gaming.YolooEvents;
import com.milefen.gaming.YolooShare;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.RedEnvelopeType;
import com.milefen.gaming.toolbox.RedEnvelopeWithdrawalRecord;
import com.milefen.gaming.toolbox.Toolbox;
import com.milefen.gaming.toolbox.achievement.AchievementTools;
import com.milefen.gaming.toolbox.mission.MissionTools;
import com.milefen.gaming.toolbox.signin.SigninTools;
import com.solnevik.numgame.redenvelope.AchievementListener;
import com.solnevik.numgame.redenvelope.AppDoubleRedEnvelopeListener;
import com.solnevik.numgame.redenvelope.ApplyForWithdrawalListener;
import com.solnevik.numgame.redenvelope.ClaimMultipleRedEnvelopeListener;
import com.solnevik.numgame.redenvelope.ClaimRedEnvelopeDelListener;
import com.solnevik.numgame.redenvelope.GetAllWithdrawalRecordsListener;
import com.solnevik.numgame.redenvelope.LoginListener;
import com.solnevik.numgame.redenvelope.MissionToolsDailyListener;
import com.solnevik.numgame.redenvelope.MissionToolsMissionMultipleListener;
import com.solnevik.numgame.redenvelope.OpenRedEnvelopeListener;
import com.solnevik.numgame.redenvelope.SigninListener;
import com.solnevik.numgame.redenvelope.YolooShareListener;
import com.solnevik.numgame.redenvelope.YolooWXLoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RedEnvelopeHelper {


    /**
     * Single shared instance, created on the first getInstance call and reused for the life of the
     * process.
     */
    private static RedEnvelopeHelper mRedEnvelopeHelper;


    public static RedEnvelopeHelper getInstance() {
        if (mRedEnvelopeHelper == null)
            mRedEnvelopeHelper = new RedEnvelopeHelper();
        return mRedEnvelopeHelper;
    }

    /**
     * Log tag shared by most of the log calls in this class; the withdrawal method logs under its
     * own tag instead.
     */
    private String TAG = "红包";
    /**
     * Level and description passed to claimMultipleRedEnvelope by openRedEnvelope's fallback
     * branch; nothing in this class changes them, so that claim always uses level 1 and an empty
     * description.
     */
    private int mlevel = 1;
    private String mdesc = "";

    /**
     * Holds the last Vibrator looked up; each SetVibrator call fetches the service again from
     * UnityPlayer.currentActivity before using it.
     */
    Vibrator vibrator;
    public void SetVibrator(long[] mpattern) {
        vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(mpattern, -1);//mpattern为我们想要震动的频率模式，-1为震动的轮回次数，-1代表执行一次
    }

    /**
     * Vibrates once for the given number of milliseconds, unlike the pattern overload above.
     */
    public void SetVibrator(long mProTouchDelay) {
        vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(mProTouchDelay);
    }

    /**
     * Reports a bare event name to YolooEvents and also logs it at error level so it shows up in
     * logcat filters.
     */
    public void  OnEvent(String eventName) {
        YolooEvents.onEvent(eventName);
        Log.e(TAG, "OnEvent: " + eventName);
    }

    /**
     * Sends the event with a label to the Umeng MobclickAgent instead of YolooEvents, using the
     * activity's base context.
     */
    public void  OnEvent(String eventName, String label) {
        MobclickAgent.onEvent(UnityPlayerActivity.m_instace.getBaseContext(), eventName, label);
    }

    /**
     * Sends an event named strLevel with a one-entry map, so strType becomes the key and
     * strSkinName its value, e.g. ("5", "skin", "red") gives event "5" with {skin=red}.
     */
    public void  OnEvent(String strLevel, String strType, String strSkinName) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put(strType, strSkinName);
        YolooEvents.onEvent(strLevel, extra);
    }

    /**
     * The level arrives as a string from Unity; Integer.valueOf throws NumberFormatException if it
     * is not a plain integer, and the same holds for finishLevel and failLevel.
     */
    public void  startLevel(String strsLevel) {
        YolooEvents.onLevelStart(Integer.valueOf(strsLevel));
        // A rewarded-ad impression labelled "open" is reported on every level start, alongside the
        // level-start event.
        YolooEvents.onRewardedAdImpression("open");
        Log.w(TAG, "startLevel: " + strsLevel );
    }

    public void  finishLevel(String strsLevel) {
        YolooEvents.onLevelPassed(Integer.valueOf(strsLevel));
        Log.w(TAG, "finishLevel: " + strsLevel );
    }

    public void  failLevel(String strsLevel) {
        YolooEvents.onLevelFailed(Integer.valueOf(strsLevel));
        Log.w(TAG, "failLevel: " + strsLevel );
    }

    /**
     * Started from UntiyApplication.onCreate, which assigns m_UntiyApplication before this runs;
     * the completion callback does nothing, so callers get no signal that initialization has
     * finished.
     */
    public void  InitRed() {
        GameSDK.initialize(UntiyApplication.m_UntiyApplication, new GameSDK.InitializeListener() {
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Asks GameSDK whether an interstitial can be shown, passing null as the argument.
     */
    public boolean  IsInterstitial() {
        return GameSDK.canShowInterstitial(null);
    }

    public void  login(LoginListener callback) {
        Toolbox.getInstance(UnityPlayerActivity.m_instace.getApplicationContext())
                .login(new Toolbox.LoginListener() {
                    @Override
                    public void onSuccess(boolean isNewUser, int balance, RedEnvelopeConfig config) {
                        // The remote config may hold p1 and p2 as lists; when a key is missing or
                        // not a List, the hard-coded defaults below are used instead.
                        Map<String, Object> obj = config.getAll();
                        List<Integer> p1 = new ArrayList<>();
                        List<Integer> p2 = new ArrayList<>();
                        if (obj.get("p1") instanceof List) {
                            p1 = (List<Integer>) obj.get("p1");
                        } else {
                            p1.add(10);
                            p1.add(50);
                            p1.add(70);
                            p1.add(100);

                        }
                        if (obj.get("p2") instanceof List) {
                            p2 = (List<Integer>) obj.get("p2");
                        } else {
                            p2.add(0);
                            p2.add(0);
                            p2.add(0);

                            p2.add(10);
                            p2.add(20);
                            p2.add(30);
                            p2.add(60);
                            p2.add(80);
                            p2.add(100);
                        }
                        StringBuilder builder = new StringBuilder();
                        // List.toString gives "[10, 50, 70, 100]", so stripping the brackets
                        // leaves the comma-separated values.
                        String p1Str = p1.toString().replace("[", "").replace("]", "");
                        String p2Str = p2.toString().replace("[", "").replace("]", "");
                        // Fields are joined with '#' in the order p1, p2, max_give_up_times
                        // (default 3), switch (default 1).
                        builder.append(p1Str).append("#")
                                .append(p2Str).append("#")
                                .append(config.getInt("max_give_up_times", 3)).append("#")
                                .append(config.getInt("switch", 1));

                        String reply = builder.toString();
                        // Commas become '*' and ".0" is removed so numbers rendered as 10.0 appear
                        // as 10; with all defaults the reply is "10* 50* 70* 100#0* 0* 0* 10* 20*
                        // 30* 60* 80* 100#3#1", spaces kept.
                        reply = reply.replace(",","*")
                                     .replace(".0","");
                        callback.onSuccess(isNewUser, balance, config, reply);

                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.i(TAG, "onFailure: 登录失败");
                        Log.i(TAG, "onFailure: "+e);
                        callback.onFailure(e);

                    }
                });
    }

    //现金红包领取
    public void claimRedEnvelope(int level, String desc, ClaimRedEnvelopeDelListener todo,
                                 String redEnvelopeScene) {


        // The tools object is bound to the scene name passed in by the caller.
        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                redEnvelopeScene
        );
        // When the feature is disabled, the claim is skipped and neither listener method is
        // called.
        if (RedEnvelopeTools.isEnabled()) {

            redEnvelopeTools.claimRedEnvelope(level, desc, new RedEnvelopeTools.ClaimRedEnvelopeListener() {
                @Override
                public void onSuccess(boolean opened,int remain,boolean nextRedEnvelope,int nextLevel ) {
                    // Only opened and nextRedEnvelope are forwarded; remain and nextLevel are
                    // dropped.
                    todo.onSuccess(opened,nextRedEnvelope);
                }

                @Override
                public void onFailure(Exception e) {
                    todo.onFailure(e);
                }
            });
        }
    }

    /**
     * Like claimRedEnvelope, but all five result values are passed through, and nothing is called
     * back when the feature is disabled.
     */
    public void claimMultipleRedEnvelope(int level, String desc, ClaimMultipleRedEnvelopeListener todo,String redEnvelopeScene){

        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                redEnvelopeScene
        );

        if (RedEnvelopeTools.isEnabled())
            redEnvelopeTools.claimMultipleRedEnvelope(level, desc, new RedEnvelopeTools.ClaimMultipleRedEnvelopeListener() {

                @Override
                public void onSuccess(boolean opened,int remain,int count,boolean nextRedEnvelope,int nextLevel ) {
                    todo.onSuccess(opened, remain,count,nextRedEnvelope,nextLevel);
                }

                @Override
                public void onFailure(Exception e) {
                    todo.onFailure(e);
                }
            });
    }

    public void openRedEnvelope(OpenRedEnvelopeListener todo,String redEnvelopeScene)
    {

        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(UnityPlayerActivity.m_instace.getApplicationContext(), redEnvelopeScene);

        // An existing unopened envelope is opened directly; otherwise one is claimed first and
        // opened inside the claim callback.
        if (RedEnvelopeTools.isEnabled()&&redEnvelopeTools.hasUnopenedRedEnvelope()) {
            redEnvelopeTools.openRedEnvelope(new RedEnvelopeTools.OpenRedEnvelopeListener() {
                @Override
                public void onSuccess(Integer coins, Integer balance, Map<String, Integer> stat) {
                    todo.onSuccess(coins,balance);
                }

                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "调用打开红包接口失败: " + e);
                    todo.onFailure(e);
                }
            });

        }
        else{
            // This branch runs both when nothing is unopened and when the feature is disabled; it
            // claims with mlevel and mdesc, and opens only after the claim succeeds.
            redEnvelopeTools.claimMultipleRedEnvelope(mlevel, mdesc, new RedEnvelopeTools.ClaimMultipleRedEnvelopeListener() {

                @Override
                public void onSuccess(boolean opened,int remain,int count,boolean nextRedEnvelope,int nextLevel ) {
                    redEnvelopeTools.openRedEnvelope(new RedEnvelopeTools.OpenRedEnvelopeListener() {
                        @Override
                        public void onSuccess(Integer coins, Integer balance, Map<String, Integer> stat) {
                            todo.onSuccess(coins,balance);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "调用打开红包接口失败: " + e);
                            todo.onFailure(e);
                        }
                    });
                }

                @Override
                public void onFailure(Exception e)
                {
                    // A failed claim is reported to the caller, and no open is attempted.
                    Log.w(TAG, "onFailure: " +e);
                    todo.onFailure(e);
                }
            });
        }



    }

    /**
     * Asks RedEnvelopeTools for a multiplied reward on the scene and forwards coins and balance;
     * unlike the claim methods, it checks neither enablement nor unopened envelopes.
     */
    public void openRedEnvelopeDouble(AppDoubleRedEnvelopeListener todo,String redEnvelopeScene){
        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                redEnvelopeScene);
        redEnvelopeTools.multipleRedEnvelope(new RedEnvelopeTools.MultipleRedEnvelopeListener() {
            @Override
            public void onSuccess(Integer coins, Integer balance, Map<String, Integer> stat) {
                todo.onSuccess(coins,balance);
            }

            @Override
            public void onFailure(Exception e)
            {
                todo.onFailure(e);
            }
        });

    }

    //查询可提现账户余额
    public int getAccountBalance() {
        // Reads the balance synchronously from the Toolbox singleton, so the value is whatever
        // Toolbox currently holds.
        return Toolbox.getInstance(UnityPlayerActivity.m_instace.getApplicationContext())
                .getAccountBalance();
    }

    //申请提现
    public void applyForWithdrawal(String proName, String params1, String params2, int proCount, ApplyForWithdrawalListener todo) {

        // Withdrawals always use the fixed "levelcoin_free" scene, whatever the caller's context.
        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                "levelcoin_free"
        );
        RedEnvelopeConfig config=RedEnvelopeTools.getConfig();
        // The minimum comes from config key "W1", falling back to proCount when the key is absent;
        // e.g. with no W1 and proCount 30, a balance of 20 stops the request.
        int minAmount =config.getInt("W1",proCount);
        Log.i("提现", "applyForWithdrawal: " + minAmount);
        if (RedEnvelopeTools.isEnabled())
        {
            int balance=Toolbox.getInstance(UnityPlayerActivity.m_instace.getApplicationContext()).getAccountBalance();
            // A balance below the minimum returns silently with no callback, so the Unity side
            // must not wait for one.
            if (balance<minAmount)
                return;
            // Only proCount is sent to the SDK; proName, params1 and params2 do not reach it.
            redEnvelopeTools.applyForWithdrawal(proCount, new RedEnvelopeTools.ApplyForWithdrawalListener() {
                @Override
                public void onSuccess(String param,Integer tip) {
                    todo.onSuccess(param,tip);
                }

                @Override
                public void onFailure(Exception e)
                {
                    todo.onFailure(e);
                }
            });
        }
    }

    //用户提现列表
    public void getAllWithdrawalRecords(GetAllWithdrawalRecordsListener todo) {
        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                "levelcoin_free");
        if (RedEnvelopeTools.isEnabled())
        {
            redEnvelopeTools.getAllWithdrawalRecords(new RedEnvelopeTools.GetAllWithdrawalRecordsListener() {
                @Override
                public void onSuccess(List<RedEnvelopeWithdrawalRecord> records)
                {
                    // Records are encoded as orderId*timestamp*amount joined by '&', e.g. two
                    // records give "A*t1*5&B*t2*10"; an empty list yields an empty string.
                    StringBuilder builder = new StringBuilder();
                    for(int i=0;i<records.size();i++)
                    {
                        builder.append(records.get(i).getOrderId());
                        builder.append("*");
                        builder.append(records.get(i).getTimestamp());
                        builder.append("*");
                        builder.append(records.get(i).getAmount());
                        // The index check keeps a trailing '&' off the last record.
                        if(i<records.size()-1)
                            builder.append("&");
                    }
                    todo.onSuccess(builder.toString());
                }

                @Override
                public void onFailure(Exception e)
                {
                    todo.onFailure(e);
                }
            });
        }
    }


    /**
     * Maps the Unity-side code to the SDK enum: 1 is InGaming, 2 is Pass, and any other value is
     * Unknown.
     */
    public RedEnvelopeType getRedEnvelopeType(int i) {
        switch (i) {
            case 1:
                return RedEnvelopeType.InGaming;
            case 2:
                return RedEnvelopeType.Pass;
            default:
                return RedEnvelopeType.Unknown;

        }

    }

    /**
     * Reads a boolean from the remote config, returning b when the key s has no value.
     */
    public boolean YolooConfigGetBoolean(String s, boolean b) {
       return YolooConfig.getBoolean(s,b);
    }

    //获取是否还有未开红包
    public boolean hasUnopenedRedEnvelope(String redEnvelopeScene) {

        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                redEnvelopeScene
        );
        Log.e(TAG, "hasUnopenedRedEnvelope: redEnvelopeType" );
        // Reports whether the scene's tools hold an envelope that has not been opened, without
        // checking whether the feature is enabled.
        return  redEnvelopeTools.hasUnopenedRedEnvelope();
    }

    //获取是红包功能是否开启
    public boolean isEnabled(String redEnvelopeScene) {

        // The instance is created only so the scene is set up before the static enablement flag is
        // read; the result does not depend on the instance itself.
        RedEnvelopeTools redEnvelopeTools = RedEnvelopeTools.create(
                UnityPlayerActivity.m_instace.getApplicationContext(),
                redEnvelopeScene
        );

        return RedEnvelopeTools.isEnabled();
    }

    /**
     * Completes a named daily mission through MissionTools and forwards the reward amount and new
     * balance.
     */
    public void ToCompleteThetask(String taskName, MissionToolsDailyListener todo) {
        MissionTools.getInstance(UnityPlayerActivity.m_instace.getBaseContext()).completeMission(taskName, new MissionTools.DailyListener() {
            @Override
            public void onDailySuccess(int amount, int balance) {
                todo.onSuccess(amount, balance);

            }

            @Override
            public void onFailure(Exception e) {
                todo.onFailure(e);
            }
        });

    }

    /**
     * Requests the multiplied mission reward and forwards amount and balance in the same way as a
     * daily mission completion.
     */
    public void DoubleToCompleteThetask(MissionToolsMissionMultipleListener todo) {
        MissionTools.getInstance(UnityPlayerActivity.m_instace.getBaseContext()).multiple(new MissionTools.MissionMultipleListener() {
            @Override
            public void onMultipleSuccess(int amount, int balance) {
                todo.onSuccess(amount, balance);
            }

            @Override
            public void onFailure(Exception e) {
                todo.onFailure(e);
            }
        });
    }

    public void GetAchievement(String taskName, AchievementListener todo) {
        // Before forwarding, both success and failure show a short Toast with the amount and
        // balance or with the exception text.
        AchievementTools.getInstance(UnityPlayerActivity.m_instace.getApplicationContext()).achievementAccept(taskName, new AchievementTools.AchievementListener() {
            @Override
            public void onAcceptAchievement(int amount, int balance) {
                Toast.makeText(UnityPlayerActivity.m_instace.getApplicationContext(), "amount: " + amount + " balance: " + balance, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onAcceptAchievement: amount: " + amount + " balance: " + balance);
                todo.onAcceptAchievement(amount, balance);
            }

            @Override
            public void onAchievementFailure(Exception e) {
                Toast.makeText(UnityPlayerActivity.m_instace.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                Log.d(TAG, "onAchievementFailure: "+e);
                todo.onAchievementFailure(e);
            }
        });
    }

    public void GetSign(SigninListener todo) {

        // Completes the sign-in and, like GetAchievement, shows a Toast before forwarding the
        // amount and balance or the failure.
        SigninTools.getInstance(UnityPlayerActivity.m_instace.getApplicationContext()).completeSignin(new SigninTools.SigninListener() {
            @Override
            public void onSigninSuccess(int amount, int balance) {
                Toast.makeText(UnityPlayerActivity.m_instace.getApplicationContext(), "amount: " + amount + " balance: " + balance, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onDailySuccess: amount: " + amount + " balance: " + balance);
                todo.onSigninSuccess(amount, balance);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(UnityPlayerActivity.m_instace.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                Log.e(TAG, "onFailure: " + e);
                todo.onFailure(e);
            }
        });

    }
    //是否允许签到
    public boolean allowSign() {
        // Synchronous query on the SigninTools singleton; allowMultiple below follows the same
        // pattern.
        return SigninTools.getInstance(UnityPlayerActivity.m_instace.getApplicationContext()).allowSign();
    }
    //是否允许签到后续操作
    public boolean allowMultiple() {
        return SigninTools.getInstance(UnityPlayerActivity.m_instace.getApplicationContext()).allowMultiple();
    }

    public void json(){
      Gson gson=new Gson();
      // Serializes the achievement list with Gson using the raw List type.
      gson.toJson(AchievementTools.getInstance(UnityPlayerActivity.m_instace.getApplicationContext()).getAchievementList(), List.class);
    }


    /**
     * Forwards the WeChat login result (openId, unionId, token) unchanged, logging only the event
     * name.
     */
    public void requestLoginWechat( YolooWXLoginListener todo) {
        YolooShare.requestLoginWechat(new YolooShare.YolooWXLoginListener() {
            @Override
            public void onLoginSuccess(String openId, int unionId, String token) {
                Log.w(TAG, "onLoginSuccess: " );
                todo.onLoginSuccess(openId,unionId,token);
            }

            @Override
            public void onLoginFailure(Exception e) {
                Log.w(TAG, "onLoginFailure: " );
                todo.onLoginFailure(e);
            }
        });
    }
    public void shareToMoments( YolooShareListener todo) {

        // Forwards each share stage (start, success, failure) to the game's listener after logging
        // it.
        YolooShare.shareToMoments(new YolooShare.YolooShareListener() {
            @Override
            public void onStart() {
                Log.w(TAG, "onStart: " );
                todo.onStart();
            }

            @Override
            public void onShareSuccess() {
                Log.w(TAG, "onShareSuccess: " );
                todo.onShareSuccess();
            }

            @Override
            public void onShareFailure(Exception e) {
                Log.w(TAG, "onShareFailure: " +e);
                todo.onShareFailure(e);
            }
        });
    }

    /**
     * Always returns true and checks nothing.
     */
    public boolean IsClean() {

        return true;
    }

}
