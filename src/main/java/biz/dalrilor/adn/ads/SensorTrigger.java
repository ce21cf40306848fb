package biz.dalrilor.adn.ads;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

/**
 * A trigger fired by moving the phone: start() listens to its sensors and hands each event to the
 * current state's handler; onHide() stops listening and blocks it.
 */
public abstract class SensorTrigger implements SensorEventListener {
    public final Context context;
    public final String triggerId;
    public final SensorManager sensorManager;
    public TriggerAdData adData;
    public View view;
    public Reporter reporter = new Reporter() {
        @Override
        public void reportEvent(int code, float x, float y, float z, int flag, long elapsedMs, String extra) {
            Logger.log("trigger " + code + " x=" + x + " y=" + y + " z=" + z + " in " + elapsedMs + " ms");
        }
    };
    private volatile boolean blocked;

    public SensorTrigger(Context context, String triggerId) {
        this.context = context;
        this.triggerId = triggerId;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public abstract void reloadStates();

    public abstract InteractiveEvent.TriggerType getTriggerType();

    public abstract Sensor[] getSensors();

    public abstract Sensor getSensor();

    public abstract StateHandler getCurrentState();

    public void setAdData(TriggerAdData adData) {
        this.adData = adData;
        reloadStates();
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    public void start() {
        blocked = false;
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = getSensor();
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        for (Sensor other : getSensors()) {
            sensorManager.registerListener(this, other, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onHide() {
        blocked = true;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isSensorType(SensorEvent event, int type) {
        return event != null && event.sensor != null && event.sensor.getType() == type;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        StateHandler state = getCurrentState();
        if (state != null) {
            state.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Hears a fired trigger: its code, the peak values per axis and how long it took. */
    public interface Reporter {
        void reportEvent(int code, float x, float y, float z, int flag, long elapsedMs, String extra);
    }
}
