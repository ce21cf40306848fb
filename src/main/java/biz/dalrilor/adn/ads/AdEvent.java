package biz.dalrilor.adn.ads;

/** Takes the events of a shown ad. */
public interface AdEvent {
    void notifyEvent(PlayEvent event);

    /** The events of a shown ad: exposure, click and close. */
    enum DeeplinkEventType implements PlayEvent {
        AD_EXPOSURE(1), AD_CLICK(2), AD_CLOSE(3);

        private final int code;

        DeeplinkEventType(int code) {
            this.code = code;
        }

        @Override
        public int getEventCode() {
            return code;
        }
    }
}
