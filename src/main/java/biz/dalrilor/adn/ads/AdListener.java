package biz.dalrilor.adn.ads;

/** What an app hears of an express ad. */
public interface AdListener {
    void onAdProgress(int progress);

    void onAdShow();

    void onAdClose();

    void onAdClick();
}
