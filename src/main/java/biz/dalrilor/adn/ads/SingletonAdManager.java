/*
 * Single process-wide manager whose createNewImpl hook builds an AdSdkInstanceImpl for a context
 * and app key. The instance lives in a nested holder class and is created the first time
 * getInstance touches Holder.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

import unnamed.ErrorReporter;

import xyz.calretra.common.v2.singleton.IAbstractManager;

public class SingletonAdManager extends IAbstractManager<AdSdkInstance> {

    /**
     * While Holder is initializing, INSTANCE is still null, so that first construction passes; any
     * later call finds it set, reports, and throw null raises a NullPointerException.
     */
    private SingletonAdManager() {
        // A second instance is rejected
        if (Holder.getInstance() != null) {
            ErrorReporter.report("Singleton ...");
            throw null;
        }
    }

    private static class Holder {
        private static SingletonAdManager getInstance() {
            return INSTANCE;
        }
        private static SingletonAdManager INSTANCE = new SingletonAdManager();
    }

    @Override
    public AdSdkInstance createNewImpl(Context context, String appKey) {
        return new AdSdkInstanceImpl(context, appKey);
    }

    public static SingletonAdManager getInstance() {
        return Holder.getInstance();
    }
}
