package com.solnevik.numgame.redenvelope;

/**
 * 申请提现回调通知
 */
public interface ApplyForWithdrawalListener {

    /**
     * 提现成功
     * @param orderID 订单号
     * @param withdrawal 提现金额
     */
    void onSuccess(String orderID, Integer withdrawal);

    /**
     * Failure of the withdrawal request; e holds the exception.
     */
    void onFailure(Exception e);
}
