/*
 * Holds the data part of a toolbox server reply, filled by Gson from JSON. Each call populates
 * only the fields it returns, so absent boxed fields stay null and primitives stay 0. Getters
 * mostly return fields as parsed. getConfig and getBuff substitute empty objects when the reply
 * lacks them, and the two config views wrap the parsed config map.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiResponse<T> {
    @Expose
    @SerializedName("responseCode")
    private String responseCode;

    @Expose
    @SerializedName("record")
    private List<RecordItem> records;
    @Expose
    @SerializedName("balance")
    private Integer balance;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("multiple")
    private Integer multiple;
    @Expose
    @SerializedName("hasRe")
    private Boolean hasRe;
    @Expose
    @SerializedName("reid")
    private Long redEnvelopeId;
    @Expose
    @SerializedName("retotal")
    private Long redEnvelopeTotal;
    @Expose
    @SerializedName("list")
    private List<T> list;

    @Expose
    @SerializedName("itemId")
    private Integer itemId;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("cause")
    private String cause;
    @Expose
    @SerializedName("toremain")
    private Integer toRemain;

    @Expose
    @SerializedName("orderNo")
    private String orderNo;
    @Expose
    @SerializedName("mhtOrderNo")
    private String mhtOrderNo;
    @Expose
    @SerializedName("tn")
    private String trackingNo;
    @Expose
    @SerializedName("orderId")
    private String orderId;
    /**
     * Primitive, so it is 0 when the reply omits it. setTime is the only setter in the class.
     */
    @Expose
    @SerializedName("time")
    private long time;
    @Expose
    @SerializedName("conf")
    private ConfigBundle config;
    @Expose
    @SerializedName("interval")
    private long interval;

    @Expose
    @SerializedName("sd")
    private String startDate;
    @Expose
    @SerializedName("ed")
    private String endDate;
    @Expose
    @SerializedName("uid")
    private Integer uid;
    @Expose
    @SerializedName("ranking")
    private int ranking;

    @Expose
    @SerializedName("buff")
    private Map<String, Integer> buff;

    public long getTime() {
        return time;
    }

    public Integer getToRemain() {
        return toRemain;
    }

    public Integer getUid() {
        return uid;
    }

    /**
     * Null when the reply has no wxUserInfo object, which Toolbox.LoginTask checks before reading
     * it.
     */
    public WxUserInfo getWxUserInfo() {
        return wxUserInfo;
    }

    @Expose
    @SerializedName("isNew")
    private Boolean isNew;

    @Expose
    @SerializedName("count")
    private Integer count;
    @Expose
    @SerializedName("sex")
    private int sex;
    @Expose
    @SerializedName("nickName")
    private String nickName;
    @Expose
    @SerializedName("headimgurl")
    private String headImgUrl;
    @Expose
    @SerializedName("wxUserInfo")
    private WxUserInfo wxUserInfo;
    @Expose
    @SerializedName("au")
    private String authInfo;
    @Expose
    @SerializedName("yldid")
    private String yldId;
    @Expose
    @SerializedName("num")
    private Integer num;
    @Expose
    @SerializedName("todayNum")
    private Integer todayNum;

    /**
     * A missing conf yields a new empty ConfigBundle so callers can chain getters without a null
     * check. The substitute is not stored.
     */
    public ConfigBundle getConfig() {
        return config == null ? new ConfigBundle() : config;
    }

    public Boolean getHasRe() {
        return hasRe;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Integer getBalance() {
        return balance;
    }

    public String getCause() {
        return cause;
    }

    /**
     * Unlike getRedEnvelopeConfig, this reads config directly rather than through getConfig. So
     * conf must be present in the reply, or a NullPointerException is thrown.
     */
    public CommonConfig getCommonConfig() {
        return new CommonConfig(this.config.getConfigMap());
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * When the reply has no buff map, each call returns a fresh empty HashMap that is not kept, so
     * entries put into it are lost.
     */
    public Map<String, Integer> getBuff() {
        return buff == null ? new HashMap<String, Integer>() : buff;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public long getInterval() {
        return interval;
    }

    public Integer getItemId() {
        return itemId;
    }

    public List<T> getList() {
        return list;
    }

    public String getMhtOrderNo() {
        return mhtOrderNo;
    }

    public Integer getMultiple() {
        return multiple;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    /**
     * Returns the same list as getList. T is the element type of the parsed "list" array.
     */
    public List<T> getItemList() {
        return list;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * Goes through getConfig, so an absent conf gives a RedEnvelopeConfig built from an empty
     * bundle's map.
     */
    public RedEnvelopeConfig getRedEnvelopeConfig() {
        return new RedEnvelopeConfig(this.getConfig().getConfigMap());
    }

    public List<RecordItem> getRecords() {
        return records;
    }

    public Long getRedEnvelopeId() {
        return redEnvelopeId;
    }

    public Long getRedEnvelopeTotal() {
        return redEnvelopeTotal;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public int getSex() {
        return sex;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getNum() {
        return num;
    }

    public Integer getCount() {
        return count;
    }
}
