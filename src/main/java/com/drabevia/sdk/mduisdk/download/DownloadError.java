/*
 * Names the ways a download can fail, each with a short label, and maps raw network or
 * verification results onto them.
 */
package com.drabevia.sdk.mduisdk.download;

public enum DownloadError {
    NONE(""),
    NETWORK("network"),
    INVALID_URL("invalidUrl"),
    STORAGE("storage"),
    CORRUPT("corrupt"),
    SIGNATURE("signature"),
    USER_CANCEL("cancel"),
    UNKNOWN("unknown");

    private final String label;

    DownloadError(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * First failure wins: no connection, then no space, then code 0 as NETWORK, then any code
     * besides 200 or 206; e.g. connected, space free and 404 gives INVALID_URL.
     */
    public static DownloadError fromResponse(boolean isNetworkConnected, int responseCode, boolean hasEnoughSpace) {
        if (!isNetworkConnected) {
            return NETWORK;
        }
        if (!hasEnoughSpace) {
            return STORAGE;
        }
        if (responseCode == 0) {
            return NETWORK;
        }
        if (responseCode != 200 && responseCode != 206) {
            return INVALID_URL;
        }
        return NONE;
    }

    /**
     * Same first-failure order, so a corrupt file with no free space reports CORRUPT, not STORAGE.
     */
    public static DownloadError fromVerify(boolean isFileValid, boolean isSignatureValid, boolean hasFreeSpace) {
        if (!isFileValid) {
            return CORRUPT;
        }
        if (!isSignatureValid) {
            return SIGNATURE;
        }
        if (!hasFreeSpace) {
            return STORAGE;
        }
        return NONE;
    }
}
