package biz.dalrilor.adn.ads;

import android.view.View;

import java.util.List;

import xyz.calretra.common.v2.log.SDKLog;
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager;

/**
 * Calls the tracking URLs of an ad's events: attach gives it the bid's TrackEvent list, and each
 * event fires the URLs whose type is the event's code. onEvent only fires while started.
 */
public class EventTracker implements AdTracker<Object, Object, Object> {
    private volatile boolean started;
    private volatile List<?> events;

    public void attach(Object trackEvents) {
        events = trackEvents instanceof List ? (List<?>) trackEvents : null;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    @Override
    public void activate() {
        start();
    }

    @Override
    public void bind(Object trackEvents) {
        attach(trackEvents);
    }

    public void onEvent(PlayEvent event, View view, Object extra) {
        if (started) {
            fire(event);
        }
    }

    public void reportEvent(PlayEvent event, AdEventData eventData, String adId) {
        fire(event);
    }

    private void fire(PlayEvent event) {
        List<?> list = events;
        if (list == null || event == null) {
            return;
        }
        for (Object item : list) {
            if (item instanceof TrackEvent && ((TrackEvent) item).getType() == event.getEventCode() && ((TrackEvent) item).getUrls() != null) {
                for (final String url : ((TrackEvent) item).getUrls()) {
                    ScopeThreadPoolManager.getInstance().getGlobalInstance(null).executeRequestAsyncTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdnHttp.get(url);
                            } catch (Exception e) {
                                SDKLog.stack(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
