package com.solnevik.numgame.redenvelope;

import com.milefen.gaming.toolbox.RedEnvelopeConfig;

/**
 * 登录监听器
 */
public interface LoginListener {
    /**
     * 成功
     * @param showBenefitItem 最新有效带有红包的道具
     * @param benefitItemID 道具ID
     * @param config 小工具配置文件
     * @param redEnvelopeConfig 红包系统配置
     */
    void onSuccess(boolean showBenefitItem, int benefitItemID, RedEnvelopeConfig config, String redEnvelopeConfig);

    /**
     * 失败
     * @param e 异常
     */
    void onFailure(Exception e);
}
