package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** The ad SDKs of the app, shared by all placements. */
public class AdSdkConfigManager extends IAbstractManager<AdSdkConfig> {
    private static final AdSdkConfigManager INSTANCE = new AdSdkConfigManager();

    public static AdSdkConfigManager getInstance() {
        return INSTANCE;
    }

    @Override
    public AdSdkConfig createNewImpl(Context context, String key) {
        return new AdSdkConfig();
    }

    @Override
    public AdSdkConfig getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
