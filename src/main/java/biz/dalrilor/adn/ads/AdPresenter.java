package biz.dalrilor.adn.ads;

/** Drives an ad view: gets the ad and hears the view's attach state and the host's resume and pause. */
public interface AdPresenter {
    void bindAd(AdInfo ad);

    void onAttached();

    void onDetached();

    void resume();

    void pause();
}
