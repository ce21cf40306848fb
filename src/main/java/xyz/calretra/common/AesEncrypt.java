package xyz.calretra.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xyz.calretra.common.v2.encrypt.IAESConfig;
import xyz.calretra.common.v2.encrypt.impl.IBaseEncrypt;
import xyz.calretra.common.v2.log.SDKLog;

/**
 * The chain's AES step: AES/CBC/PKCS5 with the key and IV of the config; without a config, or on a
 * failure, it gives null.
 */
public class AesEncrypt implements IBaseEncrypt {
    private final IAESConfig config;

    public AesEncrypt(IAESConfig config) {
        this.config = config;
    }

    @Override
    public byte[] encode(byte[] content) {
        return run(Cipher.ENCRYPT_MODE, content);
    }

    @Override
    public byte[] decode(byte[] content) {
        return run(Cipher.DECRYPT_MODE, content);
    }

    private byte[] run(int mode, byte[] content) {
        if (config == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(config.getAesKey().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(config.getAesIv().getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(content);
        } catch (GeneralSecurityException | RuntimeException e) {
            SDKLog.stack(e);
            return null;
        }
    }
}
