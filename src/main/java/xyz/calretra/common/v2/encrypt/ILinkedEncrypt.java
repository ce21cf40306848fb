package xyz.calretra.common.v2.encrypt;

/**
 * A chain of encryption steps named by operation codes in a comma-separated list, with Base64
 * after each step or once at the end.
 */
public interface ILinkedEncrypt {
    enum B64Model {
        /** Base64 after every step (before it, when decrypting). */
        STEP_BY_STEP,
        /** Base64 once, after the last step (before the first, when decrypting). */
        AS_LAST_OR_FIRST
    }

    String encryptDynamic(String content);

    String decryptDynamic(String content);

    byte[] encryptDynamic(byte[] content);

    byte[] decryptDynamic(byte[] content);

    void initAesConfig(IAESConfig aesConfig);

    byte[] encrypt(byte[] content, String ops, B64Model b64Model, boolean originalDataBack);

    byte[] decrypt(byte[] content, String ops, B64Model b64Model, boolean originalDataBack);

    String encrypt(String content, String ops, B64Model b64Model, boolean originalDataBack);

    String decrypt(String content, String ops, B64Model b64Model, boolean originalDataBack);
}
