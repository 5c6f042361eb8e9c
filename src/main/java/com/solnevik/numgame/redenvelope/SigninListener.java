package com.solnevik.numgame.redenvelope;

/**
 * 签到。
 */
public interface SigninListener {
    /**
     * 签到成功。
     * @param money 金额
     * @param increase 成长值
     */
    void onSigninSuccess(int money, int increase);

    /**
     * 签到失败。
     * @param e 异常
     */
    void onFailure(Exception e);
}
