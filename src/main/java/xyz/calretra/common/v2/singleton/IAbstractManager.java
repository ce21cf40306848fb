package xyz.calretra.common.v2.singleton;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance per key, made on first use by createNewImpl; the global instance has a key of
 * its own, so a subclass may route getSingleInstance to getGlobalInstance.
 */
public abstract class IAbstractManager<T> {
    private static final String GLOBAL_KEY = "__global__";
    private final Map<String, T> instances = new ConcurrentHashMap<>();

    public abstract T createNewImpl(Context context, String key);

    public T getSingleInstance(Context context, String key) {
        return obtain(context, key == null ? "" : key);
    }

    public T getGlobalInstance(Context context) {
        return obtain(context, GLOBAL_KEY);
    }

    private synchronized T obtain(Context context, String key) {
        T instance = instances.get(key);
        if (instance == null) {
            instance = createNewImpl(context, key);
            if (instance != null) {
                instances.put(key, instance);
            }
        }
        return instance;
    }
}
