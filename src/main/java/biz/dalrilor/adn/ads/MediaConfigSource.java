package biz.dalrilor.adn.ads;

/** Holds the media (video) options type. */
public interface MediaConfigSource {
    /** How an ad's video plays: auto-play condition (0 always, 1 Wi-Fi, 2 never), loop and controls. */
    interface MediaConfigOptions {
        int getAutoPlayCondition();

        boolean isLoopPlay();

        boolean renderMediaUI();
    }
}
