package biz.dalrilor.adn.ads;

import java.util.List;

/** Hears, on the main thread, how a load ended. */
public interface AdLoadListener {
    void onAdLoaded(List<AdItem> ads);

    void onAdFailed(AdErrorCode errorCode);
}
