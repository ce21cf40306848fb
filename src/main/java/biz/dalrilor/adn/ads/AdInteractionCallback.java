package biz.dalrilor.adn.ads;

/** What an app hears of its ad: video progress, show, close and click. */
public interface AdInteractionCallback {
    void onProgress(PlayEvent event, int progress);

    void onAdShow(PlayEvent event);

    void onAdClose(PlayEvent event);

    void onAdClick(PlayEvent event);
}
