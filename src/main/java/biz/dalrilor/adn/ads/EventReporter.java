package biz.dalrilor.adn.ads;

import android.view.View;

/** Hands an event of an ad's view to the view's AdCallback, when the view is one. */
public final class EventReporter {
    private EventReporter() {
    }

    public static void report(PlayEvent event, View view, int slideDistance) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof AdCallback) {
                Logger.log("event " + event.getEventCode() + " slide=" + slideDistance);
                ((AdCallback) v).onAdEvent(view, event.getEventCode());
                return;
            }
        }
    }
}
