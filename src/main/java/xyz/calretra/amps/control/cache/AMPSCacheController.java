package xyz.calretra.amps.control.cache;

import xyz.calretra.amps.control.cache.manager.EstimatePeakCache;

/**
 * Holds the SDK's ad caches.
 */
public class AMPSCacheController {
    private static final AMPSCacheController INSTANCE = new AMPSCacheController();
    private final EstimatePeakCache estimatePeakCache = new EstimatePeakCache();

    public static AMPSCacheController getInstance() {
        return INSTANCE;
    }

    public EstimatePeakCache getEstimatePeakCache() {
        return estimatePeakCache;
    }
}
