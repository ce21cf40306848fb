package biz.dalrilor.adn.ads;

/** An AdPresenter that hears when its ad is on screen. */
public interface DisplayPresenter extends AdPresenter {
    void onDisplay();
}
