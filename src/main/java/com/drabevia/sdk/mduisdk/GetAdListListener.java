package com.drabevia.sdk.mduisdk;

import com.drabevia.sdk.mduisdk.ad.AdData;

import java.util.List;

/**
 * Receives the task-wall list of AdManager.getAdListAsync, on the main thread.
 */
public interface GetAdListListener {
    void onLoadAdSuccess(List<AdData> ads);

    void onLoadAdFailure(String error);
}
