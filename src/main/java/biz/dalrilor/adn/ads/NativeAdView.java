/*
 * Ad container view that forwards its window, visibility, activity and touch events to an attached
 * AdPresenter. setPresenter stores the presenter and binds the current ad at once if the container
 * already holds ad data. Lifecycle events reach the presenter only when it also implements
 * LifecycleAdPresenter, and touches reach it only when it is a GestureAdController. Each override
 * calls the superclass before the presenter, except onTouchEvent, which lets the presenter try to
 * consume the event first.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.MotionEvent;

public class NativeAdView extends AdContainerView implements PresentableAdView {

    public AdPresenter presenter;

    public NativeAdView(Context context) {
        super(context);
    }

    @Override
    public void setPresenter(AdPresenter presenter) {
        // The presenter is kept even when no ad info is present; in that case it is simply not
        // bound here.
        this.presenter = presenter;
        if (adData != null && adData.getAdInfo() != null) {
            AdInfo ad = adData.getAdInfo();
            presenter.bindAd(ad);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (presenter != null && presenter instanceof LifecycleAdPresenter) {
            ((LifecycleAdPresenter) presenter).onVisibilityChanged(visible);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null && presenter instanceof LifecycleAdPresenter) {
            ((LifecycleAdPresenter) presenter).onDestroy();
        }
    }

    /**
     * Both type getters return null when there is no ad data or no ad info.
     */
    @Override
    public String getActionType() {
        if (adData != null && adData.getAdInfo() != null) {
            AdInfo ad = adData.getAdInfo();
            return ad.getActionType();
        }
        return null;
    }

    @Override
    public String getInteractionType() {
        if (adData != null && adData.getAdInfo() != null) {
            AdInfo ad = adData.getAdInfo();
            return ad.getInteractionType();
        }
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter != null) {
            // Attach and detach reach any presenter, not only lifecycle-aware ones.
            presenter.onAttached();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onDetached();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (presenter != null && presenter instanceof GestureAdController) {
            // A true result consumes the event and skips the view's own touch handling; false
            // falls through to super.
            if (((GestureAdController) presenter).dispatchTouch(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onActiveChanged(boolean active) {
        super.onActiveChanged(active);
        if (presenter != null && presenter instanceof LifecycleAdPresenter) {
            ((LifecycleAdPresenter) presenter).onActiveChanged();
        }
    }
}
