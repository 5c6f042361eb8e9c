// Replacement for Umeng's game analytics agent, which no registry serves: each level call is
// handed on to Umeng's MobclickAgent as an event.
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void startLevel(String level) {
        MobclickAgent.onEvent(appContext, "level_start", level);
    }

    public static void finishLevel(String level) {
        MobclickAgent.onEvent(appContext, "level_finish", level);
    }

    public static void failLevel(String level) {
        MobclickAgent.onEvent(appContext, "level_fail", level);
    }
}
