/*
 * Application entry point that stores itself in a static field, then sets up Umeng analytics and
 * the red-envelope SDK when the process starts.
 */
package com.solnevik.numgame;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

public class UntiyApplication extends Application {
    public static  UntiyApplication m_UntiyApplication;
    private String TAG = "友盟";
    private String UmAppId   ="YOUR_UMENG_APP_KEY";
    private String UmengMessageSecret   ="YOUR_UMENG_MESSAGE_SECRET";


    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned before InitRed runs, because InitRed passes this static field to
        // GameSDK.initialize.
        m_UntiyApplication = this;

       UmInIt();

       RedEnvelopeHelper.getInstance().InitRed();


    }

    public void UmInIt() {
        // The push secret is null, so UmengMessageSecret is not used here.
        UMConfigure.init(this, UmAppId, "toutiao", UMConfigure.DEVICE_TYPE_PHONE,
       	null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        UMConfigure.setProcessEvent(true);
        UMGameAgent.init(getBaseContext());  //接入友盟游戏统计
        // A session resumes if the app returns within 40000 ms, that is 40 seconds.
        MobclickAgent.setSessionContinueMillis(40000);

        // Every install signs in to analytics under the same fixed "userID" string.
        MobclickAgent.onProfileSignIn("userID");  //仅针对登录用户统计使用

    }
}
