package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** The app has one SdkInstance, whatever key asks for it. */
public class SdkInstanceManager extends IAbstractManager<SdkInstance> {
    private static final SdkInstanceManager INSTANCE = new SdkInstanceManager();

    public static SdkInstanceManager getInstance() {
        return INSTANCE;
    }

    @Override
    public SdkInstance createNewImpl(Context context, String key) {
        return new SdkInstance(context);
    }

    @Override
    public SdkInstance getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
