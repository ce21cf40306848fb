package xyz.calretra.amps.mediation.mixad;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSBaseAdapter;

/**
 * Hands a mix ad from the manager that won it to the container that shows it, by space id: the
 * adapter, its item, the reward callback, and the callbacks that close the container.
 */
public class MixAdManager {
    private static final MixAdManager INSTANCE = new MixAdManager();
    private final Map<String, AMPSBaseAdapter> adapters = new ConcurrentHashMap<>();
    private final Map<String, AMPSUnifiedNativeItem> items = new ConcurrentHashMap<>();
    private final Map<String, Runnable> rewardCallbacks = new ConcurrentHashMap<>();
    private final Map<String, List<Runnable>> closeCallbacks = new ConcurrentHashMap<>();

    public static MixAdManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addMixAdapter(String spaceId, AMPSBaseAdapter adapter) {
        adapters.put(spaceId, adapter);
    }

    public AMPSBaseAdapter getMixAdapter(String spaceId) {
        return spaceId == null ? null : adapters.get(spaceId);
    }

    /** Forgets the space's adapter, item and reward callback, if the adapter is still the space's. */
    public synchronized void removeMixAdapter(String spaceId, AMPSBaseAdapter adapter) {
        if (isMixAdapterOwner(spaceId, adapter)) {
            adapters.remove(spaceId);
            items.remove(spaceId);
            rewardCallbacks.remove(spaceId);
        }
    }

    public boolean isMixAdapterOwner(String spaceId, AMPSBaseAdapter adapter) {
        return spaceId != null && adapter != null && adapters.get(spaceId) == adapter;
    }

    public void addMixItem(String spaceId, AMPSUnifiedNativeItem item) {
        items.put(spaceId, item);
    }

    public AMPSUnifiedNativeItem getMixItem(String spaceId) {
        return spaceId == null ? null : items.get(spaceId);
    }

    public void addMixRewardCallback(String spaceId, Runnable callback) {
        rewardCallbacks.put(spaceId, callback);
    }

    /** Runs the space's reward callback once. */
    public void triggerMixReward(String spaceId) {
        Runnable callback = spaceId == null ? null : rewardCallbacks.remove(spaceId);
        if (callback != null) {
            callback.run();
        }
    }

    public void addMixContainerCloseCallback(String spaceId, Runnable callback) {
        if (spaceId != null && callback != null) {
            closeCallbacks.computeIfAbsent(spaceId, k -> new CopyOnWriteArrayList<>()).add(callback);
        }
    }

    public void removeMixContainerCloseCallback(String spaceId, Runnable callback) {
        List<Runnable> callbacks = closeCallbacks.get(spaceId);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void closeMixContainer(String spaceId) {
        List<Runnable> callbacks = closeCallbacks.get(spaceId);
        if (callbacks != null) {
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }
}
