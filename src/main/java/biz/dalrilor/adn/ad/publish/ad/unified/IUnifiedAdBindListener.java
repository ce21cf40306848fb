package biz.dalrilor.adn.ad.publish.ad.unified;

/** What an app hears of a unified ad it has bound to its views. */
public interface IUnifiedAdBindListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();
}
