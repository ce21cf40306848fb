package biz.dalrilor.adn.ads;

import biz.dalrilor.adn.ad.publish.ASNPInitConfig;

/** Loads the ads of a placement and tells its listener. */
public interface AdLoader {
    void setAdListener(AdLoadListener listener);

    void loadAd(ASNPInitConfig initConfig, AdConfigResponse configResponse, AdConfigBase config, AdEventData eventData);
}
