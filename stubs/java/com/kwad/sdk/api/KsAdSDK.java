/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which no package registry serves: only the
 * members the mediation SDK's adapters call. Its ads are local placeholders.
 */
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();
    private static volatile String appId;

    public static void init(Context context, String appId) {
        KsAdSDK.appId = appId;
    }

    static boolean isInitialized() {
        return appId != null && !appId.isEmpty();
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
