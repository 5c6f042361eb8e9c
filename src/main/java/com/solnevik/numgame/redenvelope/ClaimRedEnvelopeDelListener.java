package com.solnevik.numgame.redenvelope;

/**
 * 领取红包通知
 */
public interface ClaimRedEnvelopeDelListener {
    /**
     * 成功
     * @param videoFillStatus 是否填充
     * @param showBenefitItem 最新有效带红包的道具
     */
    void onSuccess(boolean videoFillStatus, boolean showBenefitItem);

    /**
     * Failure of claiming the red envelope; e holds the exception.
     */
    void onFailure(Exception e);
}
