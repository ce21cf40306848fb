package xyz.calretra.amps.adapter.ks;

import com.kwad.sdk.api.KsBannerAd;
import com.kwad.sdk.api.KsDrawAd;

import xyz.calretra.amps.base.AMPSBidResult;

/**
 * Tells the Kuaishou SDK how its client-side bids ended.
 */
public class KSAdManagerHolder {
    public static void sendWinNotification(KsBannerAd ad, int price) {
        ad.setBidEcpm(price);
    }

    public static void sendWinNotification(KsDrawAd ad, int price) {
        ad.setBidEcpm(price);
    }

    public static void sendLossNotification(KsBannerAd ad, AMPSBidResult result) {
        ad.reportBidLoss(result.getWinEcpm());
    }

    public static void sendLossNotification(KsDrawAd ad, AMPSBidResult result) {
        ad.reportBidLoss(result.getWinEcpm());
    }
}
