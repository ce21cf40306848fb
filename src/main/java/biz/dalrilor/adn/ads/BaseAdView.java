/*
 * Base for ad views that hold one view with its ad data, ad type, position and request ids, and
 * report ad events. `bind` stores the view and ids; `reportEvent` records the request for this
 * slot, passes the event to the tracker and then to the callback. `resume` and `pause` start and
 * stop the tracker, and `setAdData` hands new data to the subclass through `onDataReady`.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;

public abstract class BaseAdView implements AdView2<View, AdData>, Lifecycle {

    public final String slotKey;
    public final Context appContext;
    public String posId;
    public String reqId;
    public AdCallback callback;
    public View adView;
    public AdData adData;
    public AdType adParams;
    public boolean resumed = false;
    public boolean isLoaded = false;
    public final EventTracker tracker = new EventTracker();

    public abstract void onDataReady();

    public BaseAdView(Context context, String slotKey) {
        appContext = context.getApplicationContext();
        this.slotKey = slotKey;
    }

    public void reportEvent(PlayEvent event) {
        // Records the position and request ids for this slot first, so these should be set through
        // `bind` before events are reported.
        AdSessionManager.getInstance().getSingleInstance(appContext, slotKey).recordRequest(posId, reqId);
        tracker.onEvent(event, adView, null);
        // The callback receives the view and the event's numeric code, and is skipped when none is
        // set.
        if (callback != null) {
            callback.onAdEvent(adView, event.getEventCode());
        }
    }

    @Override
    public AdTracker getTracker() {
        return tracker;
    }

    @Override
    public void pause() {
        resumed = false;
        tracker.stop();
    }

    @Override
    public void bind(View view, AdType adType, String posId, String reqId) {
        this.adView = view;
        this.adParams = adType;
        this.posId = posId;
        this.reqId = reqId;
        // The tracker is attached with no target each time a view is bound.
        tracker.attach(null);
    }

    @Override
    public void resume() {
        resumed = true;
        tracker.start();
    }

    @Override
    public void setCallback(AdCallback c) {
        callback = c;
    }

    @Override
    public void setAdData(AdData d) {
        adData = d;
        // The subclass hook runs immediately on the caller's thread, with `adData` already set.
        onDataReady();
    }
}
