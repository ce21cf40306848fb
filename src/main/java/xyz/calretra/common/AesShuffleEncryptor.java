/*
 * Encrypts bytes with AES-128 in CBC mode under a fresh random key and IV, then hides both inside
 * the output so that decoding needs no shared secret. encode splices the key into the ciphertext
 * at an offset taken from the last two IV bytes, splices the IV into that result at a random
 * offset, and appends that offset as a 4-byte big-endian footer. decode undoes the steps in
 * reverse order: it reads the footer, cuts out the IV, recomputes the key offset from the IV, cuts
 * out the key, and decrypts what is left. encode returns null on null input or on any exception,
 * and decode also returns null when the footer or derived positions fall outside the data.
 */
package xyz.calretra.common;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import xyz.calretra.common.v2.encrypt.impl.IBaseEncrypt;

/**
 * AES加密编码器
 *
 */
public class AesShuffleEncryptor implements IBaseEncrypt {

    // 加密配置常量
    private final String algorithm = "AES";
    private final String transformation = "AES/CBC/PKCS5Padding";
    private final int keyLength = 16; // AES-128
    private final int ivLength = 16;  // 固定IV长度
    private final int footerLength = 4; // 存储IV插入位置的固定长度

    /**
     * One generator supplies the key, the IV and the IV insert position.
     */
    private final SecureRandom random = new SecureRandom();

    @Override
    public byte[] encode(byte[] data) {
        if (data == null) {
            return null;
        }

        try {
            // 生成随机密钥和IV
            byte[] aesKey = generateKey();
            byte[] iv = generateIV();

            // 加密数据
            byte[] encrypted = encrypt(data, aesKey, iv);

            // 计算动态密钥插入位置（使用IV中的2个字节）
            int keyInsertPos = calculatePosition(iv, encrypted.length + 1);

            // 插入AES密钥到加密数据中
            byte[] combined = interleave(encrypted, aesKey, keyInsertPos);

            // 随机选择IV插入位置
            int ivInsertPos = random.nextInt(combined.length + 1);

            // 插入IV到最终数据
            byte[] result = interleave(combined, iv, ivInsertPos);

            // 添加4字节footer（IV插入位置）
            byte[] finalResult = new byte[result.length + footerLength];
            System.arraycopy(result, 0, finalResult, 0, result.length);
            // The footer is written high byte first; decode rebuilds the int in the same order.
            finalResult[result.length] = (byte) ((ivInsertPos >> 24) & 0xFF);
            finalResult[result.length + 1] = (byte) ((ivInsertPos >> 16) & 0xFF);
            finalResult[result.length + 2] = (byte) ((ivInsertPos >> 8) & 0xFF);
            finalResult[result.length + 3] = (byte) (ivInsertPos & 0xFF);

            return finalResult;
        } catch (Exception e) {
            // Any failure is printed and swallowed, so callers see only null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }

        try {
            // Anything shorter cannot hold an IV, a key and a footer, so it is rejected before any
            // position is read.
            if (data.length < ivLength + keyLength + footerLength) {
                return null;
            }

            // 提取footer中的IV插入位置
            int footerStart = data.length - footerLength;
            int ivInsertPos = ((data[footerStart] & 0xFF) << 24)
                    | ((data[footerStart + 1] & 0xFF) << 16)
                    | ((data[footerStart + 2] & 0xFF) << 8)
                    | (data[footerStart + 3] & 0xFF);

            // 去除footer
            byte[] mainData = Arrays.copyOfRange(data, 0, data.length - footerLength);

            // 校验IV插入位置
            if (ivInsertPos < 0 || ivInsertPos + ivLength > mainData.length) {
                return null;
            }

            // 提取IV
            byte[] iv = copyRange(mainData, ivInsertPos, ivLength);
            mainData = removeSegment(mainData, ivInsertPos, ivLength);

            // 计算动态密钥位置（使用IV中的2个字节）
            int keyInsertPos = calculatePosition(iv, mainData.length - keyLength + 1);

            // 校验密钥位置
            if (keyInsertPos < 0 || keyInsertPos + keyLength > mainData.length) {
                return null;
            }

            // 提取AES密钥
            byte[] aesKey = copyRange(mainData, keyInsertPos, keyLength);
            mainData = removeSegment(mainData, keyInsertPos, keyLength);

            // Only the ciphertext remains here; a wrong key, IV or padding throws, which the catch
            // below turns into null.
            return decrypt(mainData, aesKey, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成AES密钥
     */
    private byte[] generateKey() {
        byte[] key = new byte[keyLength];
        random.nextBytes(key);
        return key;
    }

    /**
     * 生成初始化向量
     */
    private byte[] generateIV() {
        byte[] iv = new byte[ivLength];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * AES加密
     */
    private byte[] encrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        // A new Cipher is created on every call, so encode and decode share no cipher object.
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * AES解密
     */
    private byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * 根据IV计算插入位置
     */
    private int calculatePosition(byte[] iv, int maxPosition) {
        // 使用IV中的2个字节计算位置
        int value = ((iv[iv.length - 2] & 0xFF) << 8)
                | (iv[iv.length - 1] & 0xFF);
        // The last two IV bytes give 0..65535, reduced to 0..maxPosition-1; maxPosition must be
        // positive, since % by zero throws ArithmeticException.
        return value % maxPosition;
    }

    /**
     * 数组插入操作
     */
    private static byte[] interleave(byte[] source, byte[] insert, int position) {
        // position must be in 0..source.length. Example: source ABC, insert XY, position 1 gives
        // AXYBC.
        byte[] result = new byte[source.length + insert.length];
        System.arraycopy(source, 0, result, 0, position);
        System.arraycopy(insert, 0, result, position, insert.length);
        System.arraycopy(source, position, result,
                position + insert.length, source.length - position);
        return result;
    }

    /**
     * 数组删除操作
     */
    private static byte[] removeSegment(byte[] source, int pos, int length) {
        // Inverse of interleave: removing 2 bytes at position 1 from AXYBC gives ABC.
        byte[] result = new byte[source.length - length];
        System.arraycopy(source, 0, result, 0, pos);
        System.arraycopy(source, pos + length, result, pos,
                source.length - pos - length);
        return result;
    }

    /**
     * 数组区域复制
     */
    private static byte[] copyRange(byte[] source, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(source, start, result, 0, length);
        return result;
    }

}
