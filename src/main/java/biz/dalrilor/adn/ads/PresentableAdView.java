package biz.dalrilor.adn.ads;

/** An ad view driven by a presenter. */
public interface PresentableAdView {
    void setPresenter(AdPresenter presenter);

    String getActionType();

    String getInteractionType();
}
