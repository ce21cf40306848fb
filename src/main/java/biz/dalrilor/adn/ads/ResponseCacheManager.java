package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** One cache of unused ad responses per placement. */
public class ResponseCacheManager extends IAbstractManager<ResponseCache> {
    private static final ResponseCacheManager INSTANCE = new ResponseCacheManager();

    public static ResponseCacheManager getInstance() {
        return INSTANCE;
    }

    @Override
    public ResponseCache createNewImpl(Context context, String key) {
        return new ResponseCache();
    }
}
