/*
 * Lists the stages of an app download and install lifecycle, each carrying a camel-case label
 * string returned by getLabel.
 */
package com.drabevia.sdk.mduisdk.download;

public enum DownloadState {
    IDLE("idle"),
    DOWNLOADING("downloading"),
    PAUSED("paused"),
    FAILED("failed"),
    DOWNLOADED("downloaded"),
    INSTALLING("installing"),
    INSTALLED("installed"),
    INSTALL_CANCELED("installCanceled"),
    INSTALL_FAILED("installFailed");

    private final String label;

    DownloadState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
