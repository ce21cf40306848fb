package biz.dalrilor.adn.ads;

/** Turns ad events into AdInteractionCallback calls. */
public final class AdEventHelper {
    private AdEventHelper() {
    }

    /** An AdEvent that, when it is also an AdInteractionCallback, calls the matching method. */
    public static class Base implements AdEvent {
        @Override
        public void notifyEvent(PlayEvent event) {
            if (!(this instanceof AdInteractionCallback)) {
                return;
            }
            AdInteractionCallback callback = (AdInteractionCallback) this;
            if (event == DeeplinkEventType.AD_EXPOSURE) {
                callback.onAdShow(event);
            } else if (event == DeeplinkEventType.AD_CLICK) {
                callback.onAdClick(event);
            } else if (event == DeeplinkEventType.AD_CLOSE) {
                callback.onAdClose(event);
            }
        }

        /** Video progress in percent. */
        public void notifyProgress(PlayEvent event, int progress) {
            if (this instanceof AdInteractionCallback) {
                ((AdInteractionCallback) this).onProgress(event, progress);
            }
        }
    }
}
