package com.solnevik.numgame.redenvelope;

/**
 * 分享监听。
 */
public interface YolooShareListener {
    /**
     * 开始分享。
     */
    void onStart();

    /**
     * 分享成功。
     */
    void onShareSuccess();

    /**
     * 分享失败。
     * @param e 异常。
     */
    void onShareFailure(Exception e);
}
