package com.drabevia.sdk.mduisdk;

/**
 * The SDK's general result callback: the reply body (or a result text) on success, the reason on failure.
 */
public interface CommonCallBack {
    void onSuccess(String response);

    void onFailure(String error);
}
