package xyz.calretra.amps.model.cache;

import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.model.config.response.AdSourceModel;

/**
 * One loaded ad kept in the estimate-peak cache, with its source, price and when it expires.
 */
public class AMPSAdSourceCacheInfo {
    private String mediationSpaceId;
    private String appId;
    private String spaceId;
    private int ecpm;
    private AMPSBaseAdapter baseAdapter;
    private AdSourceModel adSource;
    private long cachedTime;
    private long cachedOffersTimeout;
    private String sessionId;

    public String getMediationSpaceId() {
        return mediationSpaceId;
    }

    public void setMediationSpaceId(String mediationSpaceId) {
        this.mediationSpaceId = mediationSpaceId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public int getEcpm() {
        return ecpm;
    }

    public void setEcpm(int ecpm) {
        this.ecpm = ecpm;
    }

    public AMPSBaseAdapter getBaseAdapter() {
        return baseAdapter;
    }

    public void setBaseAdapter(AMPSBaseAdapter baseAdapter) {
        this.baseAdapter = baseAdapter;
    }

    public AdSourceModel getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSourceModel adSource) {
        this.adSource = adSource;
    }

    public long getCachedTime() {
        return cachedTime;
    }

    public void setCachedTime(long cachedTime) {
        this.cachedTime = cachedTime;
    }

    public long getCachedOffersTimeout() {
        return cachedOffersTimeout;
    }

    public void setCachedOffersTimeout(long cachedOffersTimeout) {
        this.cachedOffersTimeout = cachedOffersTimeout;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
