package com.solnevik.numgame.redenvelope;

/**
 * App端翻倍红包
 */
public interface AppDoubleRedEnvelopeListener {
    /**
     * 成功
     * @param money 金额
     * @param increase 成长值
     */
    void onSuccess(Integer money, Integer increase);

    /**
     * 失败
     * @param e 异常
     */
    void onFailure(Exception e);
}
