package biz.dalrilor.adn.ads;

import android.hardware.SensorEvent;

/** Takes sensor events in one state of a sensor trigger. */
public interface StateHandler {
    void onSensorChanged(SensorEvent event);

    void reset();
}
