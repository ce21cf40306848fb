package biz.dalrilor.adn.ads;

import android.content.Context;

/**
 * The player PlayerPool picks when ExoPlayer 2 is on the class path. The build does not bundle
 * ExoPlayer, so this plays through the system player.
 */
public class ExoPlayer2Player extends DefaultVideoPlayer {
    public ExoPlayer2Player(Context context) {
        super(context);
    }
}
