/*
 * Gson-mapped entry of the "record" array in ApiResponse. It exposes status, amount, time, update
 * time, description and order id through getters. Every numeric field is boxed, so a value missing
 * from the JSON reads as null rather than 0, and callers must check before unboxing. The class is
 * package-private, so only code in this package can name it.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

class RecordItem {
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("amount")
    private Integer amount;
    @Expose
    @SerializedName("time")
    private Long time;
    @Expose
    @SerializedName("desc")
    private String description;
    @Expose
    @SerializedName("orderId")
    private String orderId;
    @Expose
    @SerializedName("updateTime")
    private Long updateTime;

    public Integer getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getOrderId() {
        return orderId;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
}
