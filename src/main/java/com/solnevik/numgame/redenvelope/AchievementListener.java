package com.solnevik.numgame.redenvelope;

/**
 * 任务。
 */
public interface AchievementListener {
    /**
     * 任务完成。
     * @param id 任务ID
     * @param num 获得的红包数量
     */
    void onAcceptAchievement(int id, int num);

    /**
     * 任务领取失败。
     * @param e 异常
     */
    void onAchievementFailure(Exception e);
}
