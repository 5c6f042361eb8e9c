/*
 * Gson-mapped profile from the reply's wxUserInfo field. Toolbox.LoginTask copies its nickname,
 * sex and head image URL, and sex reads 0 when the JSON omits it.
 */
package com.milefen.gaming.toolbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WxUserInfo {
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("sex")
    private int sex;
    @Expose
    @SerializedName("headimgurl")
    private String headImgUrl;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }
}
