package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every toolbox reply: {"code": 0, "data": {...}}. A non-zero code is a refusal.
 */
public class ApiResult<T> {
    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("detail")
    private String detail;
    @Expose
    @SerializedName("data")
    private ApiResponse<T> data;

    /**
     * A result made on this side, for a reply that could not be parsed.
     */
    public ApiResult(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ApiResponse<T> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + ", msg=" + message + ", detail=" + detail + "}";
    }
}
