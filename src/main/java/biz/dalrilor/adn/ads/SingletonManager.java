/*
 * Process-wide manager that hands out a `BindingCallback` per key, each built as a
 * `ClickEventHandler` for that key. The one instance lives in a nested holder class, so it is
 * created on first use of `getInstance`.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

import unnamed.ErrorReporter;

import xyz.calretra.common.v2.singleton.IAbstractManager;

public class SingletonManager extends IAbstractManager<BindingCallback> {
    @Override
    public BindingCallback createNewImpl(Context context, String key) {
        // Builds a fresh handler for the given key; the application context is not used.
        return new ClickEventHandler(key);
    }

    public SingletonManager() {
        // Only the holder may create the instance
        if (InstanceHolder.getInstance() != null) {
            ErrorReporter.report("Singleton ...");
            throw null;
        }
    }

    public static SingletonManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static SingletonManager INSTANCE = new SingletonManager();

        public static SingletonManager getInstance() {
            return INSTANCE;
        }
    }
}
