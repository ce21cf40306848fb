package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** One ad session per slot. */
public class AdSessionManager extends IAbstractManager<AdSession> {
    private static final AdSessionManager INSTANCE = new AdSessionManager();

    public static AdSessionManager getInstance() {
        return INSTANCE;
    }

    @Override
    public AdSession createNewImpl(Context context, String key) {
        return new AdSession();
    }
}
