package xyz.calretra.amps.adapter.ks;

import com.kwad.sdk.api.KsAd;

import xyz.calretra.amps.base.AMPSBidResult;

/**
 * Tells the Kuaishou SDK how its client-side bids ended.
 */
public class KSAdManagerHolder {
    public static void sendWinNotification(KsAd ad, int price) {
        ad.setBidEcpm(price);
    }

    public static void sendLossNotification(KsAd ad, AMPSBidResult result) {
        ad.reportBidLoss(result.getWinEcpm());
    }
}
