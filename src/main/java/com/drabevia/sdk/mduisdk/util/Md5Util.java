package com.drabevia.sdk.mduisdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Md5Util {
    /** The MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            return Crypto.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
