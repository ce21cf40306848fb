package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** The app has one SDK config, whatever key asks for it. */
public class ConfigInstanceManager extends IAbstractManager<ConfigInstance> {
    private static final ConfigInstanceManager INSTANCE = new ConfigInstanceManager();

    public static ConfigInstanceManager getInstance() {
        return INSTANCE;
    }

    @Override
    public ConfigInstance createNewImpl(Context context, String key) {
        return new ConfigInstance(context);
    }

    @Override
    public ConfigInstance getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
