package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** The media callback settings, shared by all placements. */
public class CallbackConfigManager extends IAbstractManager<CallbackConfig> {
    private static final CallbackConfigManager INSTANCE = new CallbackConfigManager();

    public static CallbackConfigManager getInstance() {
        return INSTANCE;
    }

    @Override
    public CallbackConfig createNewImpl(Context context, String key) {
        return new CallbackConfig(new org.json.JSONObject());
    }

    @Override
    public CallbackConfig getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
