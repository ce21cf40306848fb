/*
 * Base for components that react to config changes for one slot key. The constructor builds the
 * listener through `createListener`, which a subclass may override; `register` attaches it to the
 * slot's config instance, and also as a cache listener when it implements that interface. Every
 * loaded config whose status is not EXPIRED is passed to the abstract `onStatusChanged`.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;

public abstract class BaseAdListener implements ConfigSubscriber {
    public final String slotKey;
    public final Context appContext;
    public final ExpiryFilterListener listener;

    public BaseAdListener(Context context, String slotKey) {
        this.slotKey = slotKey;
        this.appContext = context.getApplicationContext();
        // Called during the base constructor, so an override runs before the subclass's own fields
        // are assigned and must not depend on them.
        this.listener = createListener();
    }

    @Override
    public final void register() {
        ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(appContext, slotKey);
        // No config instance means no listener is attached and `onStatusChanged` is never called.
        if (configInstance != null) {
            configInstance.addListener(this.listener);
            ExpiryFilterListener expiryFilterListener = this.listener;
            // Subclasses may supply a listener that also handles cache updates
            if (expiryFilterListener instanceof CacheListener) {
                configInstance.addCacheListener((CacheListener) expiryFilterListener);
            }
        }
    }

    public abstract void onStatusChanged(AdConfigResponse adConfigResponse, ConfigInstance.ConfigStatus configStatus);

    public ExpiryFilterListener createListener() {
        return new ExpiryFilterListener();
    }

    public class ExpiryFilterListener implements ConfigCallback {
        @Override
        public void onConfigLoaded(AdConfigResponse adConfigResponse, ConfigInstance.ConfigStatus configStatus, boolean shouldCacheStale) {
            // Only EXPIRED is filtered; every other status, including invalid ones and null
            // responses, reaches `onStatusChanged`.
            if (ConfigInstance.ConfigStatus.EXPIRED == configStatus) {
                return;
            }
            BaseAdListener.this.onStatusChanged(adConfigResponse, configStatus);
        }
    }
}
