package com.drabevia.sdk.mduisdk;

/** The host app's ear for the reward videos that task pages play (relayed from the JS bridge). */
public interface RewardVideoListener {
    void videoStart();

    void videoClick();

    void videoClose();

    void videoFail(String msg);

    void videoFinish();
}
