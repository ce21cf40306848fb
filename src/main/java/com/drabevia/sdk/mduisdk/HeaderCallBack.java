package com.drabevia.sdk.mduisdk;

import java.util.Map;

/**
 * A result callback that also receives the reply's headers (names in lower case) before the result.
 */
public interface HeaderCallBack<T> {
    void onSuccess(T response);

    void onFailure(String error);

    void onHeaders(Map<String, String> headers);
}
