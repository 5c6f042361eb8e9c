package com.solnevik.numgame.redenvelope;

/**
 * 领取多倍红包通知
 */
public interface ClaimMultipleRedEnvelopeListener {
    /**
     * 成功
     * @param showBenefitItem 最新有效带有红包的道具
     * @param benefitItemID 道具ID
     * @param benefitItemMoney 道具红包金额
     * @param videoFillStatus 是否填充
     * @param taskID 任务ID
     */
    void onSuccess(boolean showBenefitItem, int benefitItemID, int benefitItemMoney, boolean videoFillStatus, int taskID);

    /**
     * Failure of claiming the multiple red envelope; e holds the exception describing it.
     */
    void onFailure(Exception e);
}
