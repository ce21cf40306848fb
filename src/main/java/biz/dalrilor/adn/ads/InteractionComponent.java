package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;

/**
 * A presenter for an interactive ad: bindAd takes its placement, media and gesture settings and
 * refreshes the state; a fired trigger is counted and goes to the callback as an ad event.
 */
public abstract class InteractionComponent implements AdPresenter {
    public final Context context;
    public final String adCodeId;
    public String spaceId;
    public String mediaId;
    public View view;
    public GestureConfig gestureConfig;
    public AdCallback callback;

    public InteractionComponent(Context context, String adCodeId) {
        this.context = context;
        this.adCodeId = adCodeId;
    }

    public abstract void refreshState();

    public void setView(View view) {
        this.view = view;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void bindAd(AdInfo ad) {
        spaceId = ad.getSpaceId();
        mediaId = ad.getMediaId();
        gestureConfig = ad.getGestureConfig();
        refreshState();
    }

    public void reportEvent(InteractiveEvent.TriggerType type) {
        GestureStateManagerProvider.getInstance().getSingleInstance(context, adCodeId).record(spaceId, mediaId);
        if (callback != null) {
            callback.onAdEvent(view, type.getEventCode());
        }
    }

    @Override
    public void onAttached() {
        refreshState();
    }

    @Override
    public void onDetached() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }
}
