package biz.dalrilor.adn.ads;

/** How a user triggered an interactive ad. */
public final class InteractiveEvent {
    private InteractiveEvent() {
    }

    /** The codes match the sensor slots of SensorRecords (1 shake, 4 rotation). */
    public enum TriggerType implements PlayEvent {
        SHAKE_INTERACTIVE_TRIGGER(1), EULER_INTERACTIVE_TRIGGER(4), GESTURE_INTERACTIVE_TRIGGER(5);

        private final int code;

        TriggerType(int code) {
            this.code = code;
        }

        @Override
        public int getEventCode() {
            return code;
        }
    }
}
