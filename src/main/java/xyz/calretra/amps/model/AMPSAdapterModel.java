package xyz.calretra.amps.model;

import xyz.calretra.amps.model.config.response.AdSourceModel;

/**
 * What a mediation manager hands an adapter: the ad source to load, the mediation space it serves
 * and the request's size and count.
 */
public class AMPSAdapterModel {
    private final AdSourceModel adSource;
    private final String mediationSpaceId;
    private final int adCount;

    public AMPSAdapterModel(AdSourceModel adSource, String mediationSpaceId, int adCount) {
        this.adSource = adSource;
        this.mediationSpaceId = mediationSpaceId;
        this.adCount = adCount;
    }

    public AdSourceModel getAdSource() {
        return adSource;
    }

    public String getMediationSpaceId() {
        return mediationSpaceId;
    }

    public int getAdCount() {
        return adCount;
    }
}
