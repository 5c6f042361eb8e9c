/*
 * Callback for a withdrawal-records request: a string on success, an exception on failure.
 */
package com.solnevik.numgame.redenvelope;

/**
 * 获取用户提现记录
 */
public interface GetAllWithdrawalRecordsListener {
    /**
     * Records arrive as one unparsed string.
     */
    void onSuccess(String template);

    void onFailure(Exception e);
}
