package biz.dalrilor.adn.ads;

import android.content.Context;

/** A server-to-server source of ads that a placement config may carry instead of the ad server. */
public interface S2SAdHandler {
    void load(Context context, String spaceId);

    AdResponse getResponse();
}
