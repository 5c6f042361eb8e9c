package com.solnevik.numgame.redenvelope;

/**
 * 微信登录监听器
 */
public interface YolooWXLoginListener {
    /**
     * 微信登录用户的信息。
     * @param wx_user 微信用户ID
     * @param timestamp 服务器时间
     * @param sign 服务器端验证签名
     */
    void onLoginSuccess(String wx_user, int timestamp, String sign);

    /**
     * 微信登录失败。
     * @param e 异常
     */
    void onLoginFailure(Exception e);
}
