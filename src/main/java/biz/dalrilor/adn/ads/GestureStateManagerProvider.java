package biz.dalrilor.adn.ads;

import android.content.Context;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/** Gesture counts are kept for the whole app, whatever key asks for them. */
public class GestureStateManagerProvider extends IAbstractManager<GestureStateManager> {
    private static final GestureStateManagerProvider INSTANCE = new GestureStateManagerProvider();

    public static GestureStateManagerProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public GestureStateManager createNewImpl(Context context, String key) {
        return new GestureStateManager();
    }

    @Override
    public GestureStateManager getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
