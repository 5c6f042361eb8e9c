/*
 * Describes one tracked event as Gson turns it into JSON for the queue. Both constructors stamp
 * the current time and the current user id from LocalConfigManager.
 */
package com.milefen.gaming.events;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milefen.gaming.h.LocalConfigManager;

import java.util.Map;

/**
 * One tracked event, queued in LocalStorage and sent by the heartbeat.
 */
public class GameEvent {
    public enum Type {
        AppLaunch, AppForeground, AppBackground, AppTerminate, AppError,
        EnterLoading, EnterGame, FirstBonusOpen, FirstBonusShown,
        LevelStart, LevelComplete, LevelFail,
        AdInterstitialImp, AdRewardImp, BonusShown, GiveUpBonus
    }

    @Expose
    @SerializedName("type")
    private Type type;
    @Expose
    @SerializedName("ts")
    private long timestamp;
    @Expose
    @SerializedName("uid")
    private Integer userId;
    @Expose
    @SerializedName("place")
    private String placement;
    @Expose
    @SerializedName("params")
    private Map params;

    public GameEvent(Context context, Type type) {
        // Events built this way have no placement until setPlacement is called.
        this(context, type, null);
    }

    public GameEvent(Context context, Type type, String placement) {
        this.type = type;
        this.placement = placement;
        this.timestamp = System.currentTimeMillis();
        // The user id is captured when the event is made, so an event tracked before login keeps
        // its earlier value even if it is sent later.
        this.userId = LocalConfigManager.getInstance().getReUserId();
    }

    public Type getType() {
        return type;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }
}
