package xyz.calretra.amps.tool;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import xyz.calretra.common.GzipEncrypt;
import xyz.calretra.common.v2.encrypt.impl.MD5Util;

/**
 * Signs the reward verification request and opens the server's reply.
 */
public class AMPSSecurityUtil {
    /** The MD5 of the signed fields, which the reward server recomputes. */
    public static String generateNativeSign(String data) {
        return MD5Util.md5(data);
    }

    /** The reply's data is gzip then Base64; gives null when it is not. */
    public static String processUnCompressAndDecrypt(String data) {
        try {
            byte[] plain = GzipEncrypt.decompress(Base64.decode(data, Base64.NO_WRAP));
            return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
