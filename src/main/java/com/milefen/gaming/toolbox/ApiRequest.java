/*
 * Builds the JSON body sent to the toolbox server. The constructor fills device, app and session
 * fields from the Android context and the local config. Callers then use the setters to add the
 * fields their particular call needs. ToolboxRequester serializes the object with Gson, and for
 * signed calls it first invokes sign(), which builds the token from the app key, timestamp, user
 * id and yldid already held. Because sign() reads those fields, any setAppKey or setUserId must
 * come before it, or the token covers different values than the body carries.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.umeng.commonsdk.UMConfigure;
import com.milefen.gaming.GameSDK;
import com.milefen.gaming.ServerConfig;
import com.milefen.gaming.h.DeviceIdProvider;
import com.milefen.gaming.h.LocalConfigManager;
import com.milefen.gaming.utils.AppVersionInfo;
import com.milefen.gaming.utils.ConfigTracker;
import com.milefen.gaming.utils.DeviceIdentifiers;
import com.milefen.gaming.utils.NetworkStateInfo;

/**
 * red envelope API request object
 */
public class ApiRequest {
    /**
     * This initializer runs before the constructor body. ToolboxRequester replaces the value only
     * when it was built with a non-null app key.
     */
    @Expose
    @SerializedName("ak")
    private String appKey = GameSDK.getAppKey();
    @Expose
    @SerializedName("ie")
    private Boolean isExternalEnv;
    @Expose
    @SerializedName("av")
    private String appVersion;
    @Expose
    @SerializedName("avc")
    private Integer appVersionCode;
    @Expose
    @SerializedName("sv")
    private Integer sdkVersion;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("dt")
    private String deviceType;
    @Expose
    @SerializedName("imei")
    private String imei;
    @Expose
    @SerializedName("aid")
    private String androidId;
    @Expose
    @SerializedName("aaid")
    private String advertisingId;
    @Expose
    @SerializedName("yldid")
    private String yldId;
    @Expose
    @SerializedName("uid")
    private Integer userId;
    /**
     * Captured once in the constructor, so a request that is signed later still signs its creation
     * time.
     */
    @Expose
    @SerializedName("ts")
    private long timestamp;
    @Expose
    @SerializedName("at")
    private long accessTime;
    @Expose
    @SerializedName("umid")
    private String umid;
    @Expose
    @SerializedName("channel")
    private String channel;
    @Expose
    @SerializedName("uak")
    private String userAppKey;

    /**
     * Primitive fields such as this one, score, rankType and payType are always written, as 0 when
     * never set. Boxed fields left null are dropped from the JSON, because the requester's Gson
     * does not serialize nulls.
     */
    @Expose
    @SerializedName("ri")
    private int rewardId;
    @Expose
    @SerializedName("ii")
    private Integer itemId;
    @Expose
    @SerializedName("placekey")
    private String placeKey;
    @Expose
    @SerializedName("desc")
    private String description;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("score")
    private int score;
    @Expose
    @SerializedName("level")
    private String level;
    @Expose
    @SerializedName("pid")
    private Integer inviterId;

    /**
     * client-side signature over app key, timestamp, user id and yldid; set by sign()
     */
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("rk")
    private String rankKey;
    @Expose
    @SerializedName("reid")
    private Long redEnvelopeId;
    @Expose
    @SerializedName("ip")
    private String ipAddress;
    @SerializedName("multiple")
    public Integer multiple;
    @Expose
    @SerializedName("rankType")
    private int rankType;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("pct")
    private String percent;
    // order no
    @Expose
    @SerializedName("mhtOrderNo")
    private String orderNo;
    @Expose
    @SerializedName("pt")
    private int payType;
    @Expose
    @SerializedName("name")
    private String userName;
    @Expose
    @SerializedName("au")
    private String authorization;
    @Expose
    @SerializedName("code")
    private String authCode;

    @Expose
    @SerializedName("type")
    private Integer type;

    /**
     * With appKey "k", timestamp 1000, userId 7 and yldId "y", the digest is "k10007y". A null
     * userId formats as the text "null", giving "k1000nully".
     */
    public void sign() {
        String digest = String.format("%s%s%s%s", appKey, timestamp, userId, yldId);
        // new String(byte[]) decodes the key bytes with the platform default charset.
        token = ConfigTracker.sign(digest, new String(ServerConfig.secretBytes));
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setMultiple(Integer mul) {
        this.multiple = mul;
    }

    public void setRedEnvelopeId(Long reid) {
        this.redEnvelopeId = reid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public ApiRequest(Context context) {
        this.isExternalEnv = NetworkStateInfo.isExternalEnv(context);
        this.appVersion = AppVersionInfo.getVersionName(context);
        this.appVersionCode = AppVersionInfo.getVersionCode(context);
        this.sdkVersion = 33;
        this.platform = "android";
        this.deviceType = DeviceIdentifiers.isTablet(context) ? "table" : "phone";
        this.imei = DeviceIdentifiers.getImei(context);
        this.androidId = DeviceIdentifiers.getAndroidId(context);
        this.advertisingId = DeviceIdentifiers.getAdvertisingId(context);
        this.yldId = DeviceIdProvider.getInstance().getYldId(context);
        Integer uid = LocalConfigManager.getInstance().getReUserId();
        // A stored id that is null, 0 or below becomes null, so uid is left out of the JSON rather
        // than sent as 0 or a negative number.
        this.userId = uid == null || uid <= 0 ? null : uid;
        this.timestamp = System.currentTimeMillis();
        this.accessTime = LocalConfigManager.getInstance().getActivityTime();
        this.umid = UMConfigure.getUMIDString(context);
        this.channel = GameSDK.getChannel();
        this.userAppKey = LocalConfigManager.getInstance().getSessionKey();
        this.inviterId = LocalConfigManager.getInstance().getInviterId();
    }

    public void setPlaceKey(String placeKey) {
        this.placeKey = placeKey;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getLevel() {
        return level;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Call this before sign(), since the token includes the user id.
     */
    public void setUserId(Integer uid) {
        this.userId = uid;
    }

    public void setIpAddress(String ip) {
        this.ipAddress = ip;
    }

    public void setPercent(String pct) {
        this.percent = pct;
    }

    public void setRankKey(String key) {
        this.rankKey = key;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
