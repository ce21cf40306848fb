package com.drabevia.sdk.mduisdk;

/**
 * Result of AdManager.checkTaskStatus: the task's name when the server has credited it, else the server's text.
 */
public interface RewardListener {
    void doTaskSuccess(String taskName);

    void doTaskFail(String error);
}
