package com.drabevia.sdk.mduisdk;

/**
 * Fixed settings of the SDK.
 */
public class SdkConfig {
    /** Key of the cipher that PrefsStore keeps its strings under. */
    public static String cipherKey = "mduisdk-prefs-key";
}
