package xyz.calretra.common.v2.singleton;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes and keeps one instance per key (getSingleInstance) and one for the whole process
 * (getGlobalInstance); a subclass says how an instance is made.
 */
public abstract class IAbstractManager<T> {
    private static final String GLOBAL_KEY = "global";
    private final Map<String, T> instances = new ConcurrentHashMap<>();

    public abstract T createNewImpl(Context context, String key);

    public T getSingleInstance(Context context, String key) {
        return instanceFor(context, key == null ? "" : key);
    }

    public T getGlobalInstance(Context context) {
        return instanceFor(context, GLOBAL_KEY);
    }

    private T instanceFor(Context context, String key) {
        synchronized (instances) {
            T instance = instances.get(key);
            if (instance == null) {
                instance = createNewImpl(context == null ? null : context.getApplicationContext(), key);
                instances.put(key, instance);
            }
            return instance;
        }
    }
}
