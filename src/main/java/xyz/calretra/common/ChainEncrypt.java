/*
 * Runs bytes or strings through an ordered chain of codec steps, each chosen by a string code, and
 * reverses the work by running the same codes in the opposite order through each step's decode.
 * The encrypt and decrypt methods build the code list from a comma-separated string and a Base64
 * placement mode, while the dynamic methods use a fixed list. encryptChain and decryptChain then
 * pass the data through the step that getEncryptor returns for each code.
 */
package xyz.calretra.common;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import xyz.calretra.common.v2.encrypt.IAESConfig;
import xyz.calretra.common.v2.encrypt.ILinkedEncrypt;
import xyz.calretra.common.v2.encrypt.impl.Base64Util;
import xyz.calretra.common.v2.encrypt.impl.IBaseEncrypt;
import xyz.calretra.common.v2.log.SDKLog;

public class ChainEncrypt implements ILinkedEncrypt {
    /**
     * Built on first use of code "1001" from whatever aesConfig holds then, so initAesConfig must
     * be called before that; a later call does not change this instance.
     */
    private AesEncrypt aesEncrypt;
    private AesShuffleEncryptor secondaryEncrypt;
    private IAESConfig aesConfig;


    @Override
    public String encryptDynamic(String content) {
        // Null or empty input, and an empty chain result, both give an empty string rather than
        // null.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        byte[] contentData = content.getBytes(StandardCharsets.UTF_8);
        if (contentData == null || contentData.length <= 0) {
            return "";
        }
        byte[] resultData = encryptDynamic(contentData);
        if (resultData == null || resultData.length <= 0) {
            return "";
        }
        return new String(resultData);
    }

    @Override
    public String decryptDynamic(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        byte[] contentData = content.getBytes(StandardCharsets.UTF_8);
        if (contentData == null || contentData.length <= 0) {
            return "";
        }
        byte[] resultData = decryptDynamic(contentData);
        if (resultData == null || resultData.length <= 0) {
            return "";
        }
        return new String(resultData);
    }

    @Override
    public void initAesConfig(IAESConfig aesConfig) {
        this.aesConfig = aesConfig;
    }

    /**
     * Fixed chain of "1002", then "101" (GzipEncrypt), then "-999" (Base64), so the last step
     * applied is the Base64 step.
     */
    @Override
    public byte[] encryptDynamic(byte[] content) {
        LinkedList<String> operateList = new LinkedList<>();
        operateList.addLast("1002");
        operateList.addLast("101");
        operateList.addLast("-999");
        return encryptChain(content, operateList);
    }

    /**
     * Each add(0, ...) pushes to the front, so the list ends as "-999", "101", "1002", the reverse
     * of encryptDynamic's chain.
     */
    @Override
    public byte[] decryptDynamic(byte[] content) {
        LinkedList<String> operateList = new LinkedList<>();
        operateList.add(0, "1002");
        operateList.add(0, "101");
        operateList.add(0, "-999");
        return decryptChain(content, operateList);
    }

    public ChainEncrypt() {

    }

    /**
     * Codes are trimmed, and any code already in the list is skipped, so "101, 101" yields one
     * "101". STEP_BY_STEP puts a "-999" after each code, and AS_LAST_OR_FIRST adds a single "-999"
     * at the end; for example, "1001, 101" with STEP_BY_STEP gives 1001, -999, 101, -999. Any
     * Throwable is logged and null is returned.
     */
    @Override
    public byte[] encrypt(byte[] content, String encryptOps, B64Model b64Model, boolean isOriginalContentBack) {
        try {
            LinkedList<String> operateList = new LinkedList<>();
            if (!TextUtils.isEmpty(encryptOps)) {
                String[] opsArr = encryptOps.split(",");
                for (String op : opsArr) {
                    op = op.trim();
                    if (!operateList.contains(op)) {
                        operateList.addLast(op);
                        if (b64Model == B64Model.STEP_BY_STEP) {
                            operateList.addLast("-999");
                        }
                    }
                }
            }
            if (b64Model == B64Model.AS_LAST_OR_FIRST) {
                operateList.addLast("-999");
            }

            return encryptChain(content, operateList);
        } catch (Throwable e) {
            SDKLog.stack(e);
        }
        return null;
    }


    /**
     * Pushing to the front reverses the list, so "1001, 101" gives -999, 101, -999, 1001 with
     * STEP_BY_STEP and -999, 101, 1001 with AS_LAST_OR_FIRST.
     */
    @Override
    public byte[] decrypt(byte[] content, String ops, B64Model b64Model, boolean originalDataBack) {
        // operations are applied in reverse order of encryption
        LinkedList<String> operateList = new LinkedList<>();
        if (!TextUtils.isEmpty(ops)) {
            String[] opsArr = ops.split(",");
            for (String op : opsArr) {
                op = op.trim();
                if (!operateList.contains(op)) {
                    operateList.add(0, op);
                    if (b64Model == B64Model.STEP_BY_STEP) {
                        operateList.add(0, "-999");
                    }
                }
            }
        }
        if (b64Model == B64Model.AS_LAST_OR_FIRST) {
            operateList.add(0, "-999");
        }

        return decryptChain(content, operateList);
    }

    /**
     * Uses the platform default charset; on a null result, originalDataBack decides between
     * returning contentStr unchanged or null.
     */
    @Override
    public String decrypt(String contentStr, String ops, B64Model b64Model, boolean originalDataBack) {
        byte[] contentBytes = contentStr.getBytes();
        byte[] resBytes = decrypt(contentBytes, ops, b64Model, originalDataBack);

        if (resBytes != null) {
            return new String(resBytes);
        }
        if (originalDataBack) {
            return contentStr;
        }
        return null;
    }

    @Override
    public String encrypt(String contentStr, String ops, B64Model b64Model, boolean originalDataBack) {
        byte[] contentBytes = contentStr.getBytes();
        byte[] resBytes = encrypt(contentBytes, ops, b64Model, originalDataBack);

        if (resBytes != null) {
            return new String(resBytes);
        }
        if (originalDataBack) {
            return contentStr;
        }
        return null;
    }

    /**
     * Each known step's output feeds the next. Unknown codes are skipped, a null result stops the
     * loop and returns null, and an empty list returns content as given.
     */
    private byte[] encryptChain(byte[] content, LinkedList<String> ops) {
        byte[] encryptData = content;
        for (String op : ops) {
            IBaseEncrypt iBaseEncrypt = getEncryptor(op);
            if (iBaseEncrypt == null) {
                continue;
            }
            if (encryptData == null) {
                break;
            }
            encryptData = iBaseEncrypt.encode(encryptData);
        }
        return encryptData;
    }

    /**
     * Same rules as encryptChain but calls decode; callers pass the list already reversed.
     */
    private byte[] decryptChain(byte[] content, LinkedList<String> ops) {
        byte[] decryptData = content;
        for (String op : ops) {
            IBaseEncrypt iBaseEncrypt = getEncryptor(op);
            if (iBaseEncrypt == null) {
                continue;
            }
            if (decryptData == null) {
                break;
            }
            decryptData = iBaseEncrypt.decode(decryptData);
        }
        return decryptData;
    }


    // maps an operation code to its encryptor; "-999" is the Base64 step
    private IBaseEncrypt getEncryptor(String op) {
        // Only these four codes give a step; GzipEncrypt and Base64Util are shared singletons,
        // while both AES steps belong to this object.
        if ("1001".equals(op)) {
            if (aesEncrypt == null) {
                aesEncrypt = new AesEncrypt(aesConfig);
            }
            return aesEncrypt;
        } else if ("1002".equals(op)) {
            if (secondaryEncrypt == null) {
                secondaryEncrypt = new AesShuffleEncryptor();
            }
            return secondaryEncrypt;
        } else if ("101".equals(op)) {
            return GzipEncrypt.getInstance();
        } else if ("-999".equals(op)) {
            return Base64Util.getInstance();
        }
        return null;
    }


}
