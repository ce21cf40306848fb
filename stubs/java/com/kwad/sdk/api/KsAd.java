/*
 * Stand-in for what the Kuaishou ad SDK's ads share (see KsAdSDK): their price and how their
 * client-side bid ended.
 */
package com.kwad.sdk.api;

import java.util.HashMap;
import java.util.Map;

public abstract class KsAd {
    private final int ecpm;
    private int bidEcpm;
    private int lostTo = -1;

    KsAd(int ecpm) {
        this.ecpm = ecpm;
    }

    public int getECPM() {
        return ecpm;
    }

    public void setBidEcpm(int price) {
        bidEcpm = price;
    }

    public void reportBidLoss(int winEcpm) {
        lostTo = winEcpm;
    }

    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("ecpm", ecpm);
        info.put("bidEcpm", bidEcpm);
        info.put("lostTo", lostTo);
        return info;
    }
}
