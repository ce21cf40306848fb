package xyz.calretra.common.v2.encrypt;

import android.content.Context;

import xyz.calretra.common.ChainEncrypt;
import xyz.calretra.common.v2.singleton.IAbstractManager;

/**
 * Hands out the encryption chains, one per key and one global.
 */
public class LinkedEncryptManager extends IAbstractManager<ILinkedEncrypt> {
    private static final LinkedEncryptManager INSTANCE = new LinkedEncryptManager();

    public static LinkedEncryptManager getInstance() {
        return INSTANCE;
    }

    @Override
    public ILinkedEncrypt createNewImpl(Context context, String key) {
        return new ChainEncrypt();
    }
}
