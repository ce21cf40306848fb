package biz.dalrilor.adn.ads;

/**
 * Async callback when an application-config request finishes.
 */
public interface ConfigCallback {

    /**
     * App-config request callback.
     *
     * @param config            resulting config model
     * @param resultStatus      request-status bundle
     * @param shouldCacheStale  flag delivered with the result
     */
    void onConfigLoaded(AdConfigResponse config, ConfigInstance.ConfigStatus resultStatus, boolean shouldCacheStale);
}
