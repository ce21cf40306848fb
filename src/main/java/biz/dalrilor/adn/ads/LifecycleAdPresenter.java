package biz.dalrilor.adn.ads;

/** An AdPresenter that also hears the view's visibility, its end and its window focus. */
public interface LifecycleAdPresenter extends AdPresenter {
    void onVisibilityChanged(boolean visible);

    void onDestroy();

    void onActiveChanged();
}
