package biz.dalrilor.adn.ads;

/** An ad shown in a view V with data D: it binds to the view and reports its events. */
public interface AdView2<V, D> {
    void bind(V view, AdType adType, String posId, String reqId);

    AdTracker getTracker();

    void setCallback(AdCallback callback);

    void setAdData(D data);
}
