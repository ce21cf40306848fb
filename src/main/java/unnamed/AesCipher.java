/*
 * Encrypts a string with a symmetric cipher set by three public fields: algorithm names the key
 * type, transformation picks the Cipher, and charset encodes the IV. The no-argument constructor
 * picks AES in CBC mode without padding and UTF-8, so encrypt first space-pads the text with pad
 * to whole 16-byte blocks.
 */
package unnamed;

import android.util.Log;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public String algorithm;
    public String charset;
    public String transformation;

    public AesCipher() {
        this("AES", "AES/CBC/NoPadding", "UTF-8");
    }

    public byte[] encrypt(String text, String key, String iv) throws Exception {
        if (text != null && text.length() != 0) {
            try {
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes(this.charset));
                SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), this.algorithm);
                Cipher instance = Cipher.getInstance(this.transformation);
                instance.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
                // NoPadding needs a byte length that is a multiple of 16; for example, 5 bytes get
                // 11 spaces to reach 16, and 16 bytes get 16 more to reach 32.
                return instance.doFinal(pad(text).getBytes());
            } catch (NoSuchAlgorithmException e) {
                Log.e("oauth_", e.toString());
                return null;
            }
        } else {
            // Null and empty text both return null without touching the cipher.
            Log.w("xr4", "Empty string");
            return null;
        }
    }

    // Appends spaces up to the next multiple of the 16-byte block size (at least one is always added).
    public static String pad(String text) {
        int length = 16 - (text.getBytes().length % 16);
        for (int i = 0; i < length; i++) {
            text = text + " ";
        }
        return text;
    }

    public AesCipher(String algorithm, String transformation, String charset) {
        this.algorithm = algorithm;
        this.transformation = transformation;
        this.charset = charset;
    }
}
