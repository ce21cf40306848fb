package com.kwad.sdk.dexapi.kssupport;

/**
 * Build switches of the Kuaishou support code: this is a development build, so its debug log is on.
 */
public final class BuildConfig {
    public static final boolean isDevelopEnable = true;

    private BuildConfig() {
    }
}
