/*
 * Decides whether a click or exposure event is passed on to the state listener. For a click, the
 * bound ad data's click policy is checked: the view must meet the required visibility coverage,
 * the window-focus mode must not be 1, and for sensor-triggered clicks the sensor reading must
 * reach its threshold. A failed check marks the verify result invalid and stops. For an exposure,
 * a delay config holds the event back until it is old enough. Until bindData supplies ad data, no
 * check applies and every event goes straight to the listener.
 */
package biz.dalrilor.adn.ads;

import android.view.View;

import xyz.calretra.common.v2.dev.info.ScreenUtil;

public class ClickEventHandler implements BindingCallback {
    public final String slotId;
    /**
     * Set by bindData; while null, neither the click policy nor the exposure delay is checked.
     */
    public AdRequestData adData;

    public ClickEventHandler(String slotId) {
        this.slotId = slotId;
    }

    @Override
    public void handleEvent(PlayEvent event, View view, AdEventData data, BindingCallback.StateListener stateListener) {
        ClickPolicy clickPolicy = null;
        if(event == AdEvent.DeeplinkEventType.AD_CLICK){
            if (adData != null){
                clickPolicy = adData.getClickPolicy();
            }
            if(clickPolicy != null){
                VerifyResult verifyResult = clickPolicy.getVerifyResult();
                if(verifyResult != null){
                    // The result is first marked valid, so a click that passes every check is left
                    // at apply(false), and a failing check overwrites it with apply(true).
                    verifyResult.apply(false);
                }
                applyVerifyResult(clickPolicy, false);
                boolean verifyWindowFocus = true;
                if(view != null){
                    ConfigInstance configInstance = ConfigInstanceManager.getInstance().getSingleInstance(view.getContext(), slotId);
                    if(configInstance != null){
                        // When the ext config flag forbid_verify_window_focus is true, the
                        // visibility check ignores window focus; with no view or config instance
                        // the focus check stays on.
                        verifyWindowFocus = !ExtConfigUtil.getBooleanValue(configInstance.getConfig().getExtConfig(),
                                "forbid_verify_window_focus", false);
                    }
                }

                boolean visibilityValid = ScreenUtil.Calculate.checkViewVisibilityCoverage(
                        view, clickPolicy.getVisibilityCoverage(), verifyWindowFocus);
                // Mode 1 rejects every click that reaches this point, regardless of the focus
                // state.
                boolean forbidNonFocusClick = clickPolicy.getWindowFocusMode() == 1;

                if (!visibilityValid) {
                    // 无效点击；
                    applyVerifyResult(clickPolicy, true);
                    return;
                }

                if (forbidNonFocusClick){
                    applyVerifyResult(clickPolicy, true);
                    return;
                }

                // Trigger type 1 adds the sensor checks; other trigger types go straight on to the
                // listener.
                if(clickPolicy.getTriggerType() == 1){
                    int eventCode = data.getEventCode();
                    if(eventCode == InteractiveEvent.TriggerType.EULER_INTERACTIVE_TRIGGER.getEventCode()){
                        int eulerThreshold = clickPolicy.getEulerThreshold();
                        SensorRecords.SensorData sensorData = data.getSensorData();
                        if (sensorData != null) {
                            // 角度数据
                            SensorRecords.SensorReading reading = sensorData.get(4);
                            if (reading != null &&
                                    reading.x < eulerThreshold &&
                                    reading.y < eulerThreshold &&
                                    reading.z < eulerThreshold) {
                                // 无效点击；
                                applyVerifyResult(clickPolicy, true);
                                return;
                            }
                        }
                    }

                    if(eventCode == InteractiveEvent.TriggerType.SHAKE_INTERACTIVE_TRIGGER.getEventCode()){
                        int shakeThreshold = clickPolicy.getShakeThreshold();
                        SensorRecords.SensorData sensorData = data.getSensorData();
                        if (sensorData != null) {
                            // Reading 1 is compared through its combined XYZ value; a value below
                            // the shake threshold rejects the click.
                            SensorRecords.SensorReading reading = sensorData.get(1);
                            if (reading != null){
                                if(reading.getValue("XYZ") < shakeThreshold){
                                    // 无效点击；
                                    applyVerifyResult(clickPolicy, true);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        if(event == AdEvent.DeeplinkEventType.AD_EXPOSURE && adData != null){
            DelayConfig delayConfig = adData.getDelayConfig();
            // The exposure is dropped without calling the listener until the event is at least
            // delayMillis old. With a 1000 ms delay and an event stamped 400 ms ago, the method
            // returns here.
            if(delayConfig != null && !isDelayPassed(delayConfig, data)){
                return;
            }
        }

        // Events that pass every check call onStart and then onEnd.
        stateListener.onStart();
        stateListener.onEnd();
    }

    @Override
    public void bindData(AdRequestData adData) {
        this.adData = adData;
    }

    public final void applyVerifyResult(ClickPolicy clickPolicy, boolean invalid){
        if(clickPolicy != null){
            VerifyResult verifyResult = clickPolicy.getVerifyResult();
            if(verifyResult != null){
                verifyResult.apply(invalid);
            }
        }
    }

    public final boolean isDelayPassed(DelayConfig delayConfig, AdEventData data){
        // Age is wall-clock now minus the event timestamp; an age equal to the delay counts as
        // passed.
        return System.currentTimeMillis() - data.getTimestamp() >= delayConfig.getDelayMillis();
    }
}
