package com.drabevia.sdk.mduisdk;

import java.util.List;

/**
 * Result of TaskListFetcher.fetchAll: each reply as the list key followed by its body.
 */
public interface DotReporter {
    void onSuccess(List results);

    void onFailure(String error);
}
