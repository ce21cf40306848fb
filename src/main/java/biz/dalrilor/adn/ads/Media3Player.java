package biz.dalrilor.adn.ads;

import android.content.Context;

/**
 * The player PlayerPool picks when androidx.media3 is on the class path. Media3 is served only
 * from Google's Maven, not Maven Central, so this build has none and this plays through the
 * system player.
 */
public class Media3Player extends DefaultVideoPlayer {
    public Media3Player(Context context) {
        super(context);
    }
}
