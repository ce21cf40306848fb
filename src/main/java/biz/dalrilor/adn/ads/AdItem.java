package biz.dalrilor.adn.ads;

import android.content.Context;

/** One loaded ad. */
public interface AdItem {
    BidResponse getBidResponse();

    String getAdId();

    void destroyAd();

    class Factory {
        /** A unified ad for unified and native placements or bids with native items, else an express ad. */
        public static AdItem create(Context context, BidResponse bid, AdConfigBase config, AdEventData eventData) {
            AdType type = config != null ? config.getAdType() : null;
            if (type == AdType.UNIFIED || type == AdType.NATIVE || bid.hasNativeAd()) {
                return UnifiedAd.Factory.create(context, bid, config, eventData);
            }
            return new ExpressAdView(context, bid, config, eventData);
        }
    }
}
