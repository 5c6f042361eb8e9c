package com.solnevik.numgame.redenvelope;

/**
 * 每日任务
 */
public interface MissionToolsDailyListener {
    /**
     * 成功
     * @param taskID 任务ID
     * @param achievementNum 成就点值
     */
    void onSuccess(int taskID, int achievementNum);

    /**
     * Failure of the daily task; e holds the exception.
     */
    void onFailure(Exception e);
}
