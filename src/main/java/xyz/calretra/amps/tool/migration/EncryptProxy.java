package xyz.calretra.amps.tool.migration;

import java.nio.charset.StandardCharsets;

import xyz.calretra.common.v2.encrypt.impl.Base64Util;

/**
 * Encodings for the mediation SDK, handed on to the common library's.
 */
public class EncryptProxy {
    public static String base64Encode(String text) {
        return new String(Base64Util.getInstance().encode(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }
}
