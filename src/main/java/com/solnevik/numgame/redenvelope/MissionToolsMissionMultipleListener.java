package com.solnevik.numgame.redenvelope;

/**
 * 任务多倍通知
 */
public interface MissionToolsMissionMultipleListener {
    /**
     * 任务多倍成功
     * @param taskID 任务ID
     * @param achievementNum 成就点值
     */
    void onSuccess(int taskID, int achievementNum);

    /**
     * Failure of the task multiple; e holds the exception.
     */
    void onFailure(Exception e);
}
