package xyz.calretra.common.v2.encrypt.impl;

import android.util.Base64;

/**
 * The chain's Base64 step (no line breaks); decoding text that is not Base64 gives null.
 */
public class Base64Util implements IBaseEncrypt {
    private static final Base64Util INSTANCE = new Base64Util();

    public static Base64Util getInstance() {
        return INSTANCE;
    }

    @Override
    public byte[] encode(byte[] content) {
        return Base64.encode(content, Base64.NO_WRAP);
    }

    @Override
    public byte[] decode(byte[] content) {
        try {
            return Base64.decode(content, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
