package biz.dalrilor.adn.ads;

import org.json.JSONArray;

/** The other ad SDKs that the host app has for a format; this SDK runs alone, so there are none. */
public class AdSdkConfig {
    public JSONArray getSdkList(AdType adType) {
        return new JSONArray();
    }
}
