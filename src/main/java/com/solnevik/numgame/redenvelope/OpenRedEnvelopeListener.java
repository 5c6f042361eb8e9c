package com.solnevik.numgame.redenvelope;

/**
 * 开启红包通知
 */
public interface OpenRedEnvelopeListener {
    /**
     * Success; benefitItemID is the item ID, benefitItemMoney its red envelope amount.
     */
    void onSuccess(Integer benefitItemID, Integer benefitItemMoney);

    /**
     * 失败
     * @param e 异常
     */
    void onFailure(Exception e);
}
