/*
 * Detects tilt gestures by turning gyroscope angular rate into accumulated angles on each axis,
 * and fires once any axis passes its angle limit. reloadStates builds one AngleTracker for each
 * state (Normal, Passive, Cooling) from the ad's rotation config and stores it in states.
 * getCurrentState then picks which tracker receives sensor events. Each tracker samples events at
 * most every 50 ms, updates the progress view, and on a hit reports peak angles and hides. A hit
 * in Normal sets forcedCooling, so later lookups switch to the Cooling tracker.
 */
package biz.dalrilor.adn.ads;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xyz.calretra.common.v2.tool.str.StringUtil;

public final class GyroscopeTrigger extends SensorTrigger {

    /**
     * 各状态对应的检测器
     */
    public final Map<String, StateHandler> states = new ConcurrentHashMap<>();

    public GyroscopeTrigger(Context context, String triggerID) {
        super(context, triggerID);
    }

    @Override
    public void reloadStates() {
        // Clearing first drops trackers whose config has gone; the loads only store non-null
        // trackers, so a missing rotation config leaves the map empty and getCurrentState then
        // yields null.
        states.clear();
        loadNormal();
        loadPassive();
        loadCooling();
    }

    /**
     * 按状态构建检测器，非冷却状态的阈值与方向取常规配置
     */
    public final AngleTracker buildTracker(RotationConfig itc, String stateName) {
        // Only Cooling reads its own angles and directions; every other state, Passive included,
        // is built from the Normal values, so for Passive the Normal angles become each
        // Threshold's base and loadPassive later supplies the passive targets.
        if (itc != null) {
            AxisConfig xc = itc.getX();
            AxisConfig yc = itc.getY();
            AxisConfig zc = itc.getZ();
            if (AngleTracker.COOLING.equalsIgnoreCase(stateName)) {
                return new AngleTracker(selectLimit(xc, stateName), selectBound(xc, stateName), selectLimit(yc, stateName), selectBound(yc, stateName), selectLimit(zc, stateName), selectBound(zc, stateName), stateName);
            }
            return new AngleTracker(selectLimit(xc, AngleTracker.NORMAL), selectBound(xc, AngleTracker.NORMAL), selectLimit(yc, AngleTracker.NORMAL), selectBound(yc, AngleTracker.NORMAL), selectLimit(zc, AngleTracker.NORMAL), selectBound(zc, AngleTracker.NORMAL), stateName);
        }
        return null;
    }


    /**
     * 按状态选择轴向角度阈值
     */
    public final String selectLimit(AxisConfig xc, String state) {
        // A null axis or angle block yields an empty string for that axis; any state other than
        // Cooling or Normal reads the passive angle.
        if (xc != null && xc.getAngles() != null) {
            if (AngleTracker.COOLING.equalsIgnoreCase(state)) {
                return xc.getAngles().getCooling();
            } else {
                if (AngleTracker.NORMAL.equalsIgnoreCase(state))
                    return xc.getAngles().getNormal();
                else
                    return xc.getAngles().getPassive();
            }
        }
        return "";
    }

    /**
     * 按状态选择轴向方向
     */
    public final String selectBound(AxisConfig xc, String state) {
        // Directions have only cooling and normal variants, so every non-cooling state gets the
        // normal direction code.
        if (xc != null && xc.getDirections() != null) {
            if (AngleTracker.COOLING.equalsIgnoreCase(state))
                return xc.getDirections().getCooling();
            else
                return xc.getDirections().getNormal();
        }
        return "";
    }

    @Override
    public InteractiveEvent.TriggerType getTriggerType() {
        return InteractiveEvent.TriggerType.EULER_INTERACTIVE_TRIGGER;
    }

    @Override
    public Sensor[] getSensors() {
        // Returns an empty array; the single gyroscope sensor is supplied by getSensor.
        return new Sensor[0];
    }

    @Override
    public Sensor getSensor() {
        // Without a sensor manager, or on a device with no gyroscope, the result is null.
        if (sensorManager != null)
            return sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        return null;
    }

    public final void loadNormal() {
        if (adData != null) {
            AngleTracker objs = buildTracker(adData.getRotationConfig(), AngleTracker.NORMAL);
            // The null check matters because ConcurrentHashMap rejects null values.
            if (objs != null)
                states.put(AngleTracker.NORMAL, objs);
        }
    }

    /**
     * Set when the Normal tracker fires; while true, getCurrentState routes events to the Cooling
     * tracker regardless of passive duration.
     */
    public boolean forcedCooling = false;

    /**
     * 被动状态：设置各轴目标阈值及过渡时长
     */
    public final void loadPassive() {
        if (adData != null) {
            RotationConfig itc = adData.getRotationConfig();
            AngleTracker objs = buildTracker(itc, AngleTracker.PASSIVE);
            // itc is non-null here because buildTracker returns null for a null config.
            if (objs != null) {
                AxisConfig xc = itc.getX();
                AxisConfig yc = itc.getY();
                AxisConfig zc = itc.getZ();
                // Each axis's target is its passive angle; setCurrent falls back to the normal
                // base when the passive value parses to zero or less, so that axis keeps its
                // normal limit.
                objs.setAxisValue("X", selectLimit(xc, AngleTracker.PASSIVE));
                objs.setAxisValue("Y", selectLimit(yc, AngleTracker.PASSIVE));
                objs.setAxisValue("Z", selectLimit(zc, AngleTracker.PASSIVE));
                // setDuration also sets needsStart, so the first event delivered to this tracker
                // starts the limit animation.
                objs.setDuration(adData.getPassiveDuration(), adData.getPassiveStage());
                states.put(AngleTracker.PASSIVE, objs);
            }
        }
    }

    public final void loadCooling() {
        if (adData != null) {
            AngleTracker objs = buildTracker(adData.getRotationConfig(), AngleTracker.COOLING);
            if (objs != null)
                states.put(AngleTracker.COOLING, objs);
        }
    }


    /**
     * 选择当前状态：冷却、被动或常规
     */
    @Override
    public StateHandler getCurrentState() {
        if (adData != null) {
            // Precedence: cooling (blocked or forced) beats passive, which applies whenever a
            // positive passive duration is configured; otherwise Normal. A state with no stored
            // tracker gives null.
            if (isBlocked() || forcedCooling)
                return states.get(AngleTracker.COOLING);
            else {
                if (adData.getPassiveDuration() > 0)
                    return states.get(AngleTracker.PASSIVE);
                else
                    return states.get(AngleTracker.NORMAL);
            }
        }
        return null;
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * 轮询间隔
     */
    public long getSampleIntervalMs() {
        // Used by onSensorChanged: an event is integrated only when more than 50 ms have passed
        // since the last integrated one.
        return 50;
    }

    /**
     * base is the angle from the config the tracker was built with, current the target the passive
     * animation moves toward, and direction a code read by computeRatio and exceedsLimit.
     */
    public static class Threshold {

        public final double base;
        public final String direction;
        public double current;

        public Threshold(String baseValue, String dir) {
            base = StringUtil.parseDouble(baseValue);
            direction = dir;
        }

        public final void setCurrent(String value) {
            double v = StringUtil.parseDouble(value);
            // Example: value "45" with base 30 gives current 45; "0" or a negative value gives
            // current 30.
            current = v > 0 ? v : base;
        }
    }

    public class AngleTracker implements StateHandler {
        private static final String COOLING = "Cooling";
        private static final String NORMAL = "Normal";
        private static final String PASSIVE = "Passive";

        public final float epsilon = 1e-9f;

        public int stage;
        public long durationMs;

        /**
         * Working limits checked by exceedsLimit; they start at each base and are moved by
         * applyProgress and resetLimits.
         */
        public double limitX;
        public double limitY;
        public double limitZ;
        public final Threshold thresholdX;
        public final Threshold thresholdY;
        public final Threshold thresholdZ;

        /**
         * started keeps startAnimation to one run per tracker; reset does not clear it.
         */
        public boolean started = false;
        public boolean needsStart = false;
        /**
         * false means direction hints must be pushed to the view on the next event.
         */
        public boolean thresholdsReady = false;
        public final String stateName;
        /**
         * Sensor time in nanoseconds; 0 means there is no previous sampled event, so the next one
         * only seeds the clock.
         */
        public long lastTimestamp = 0;
        public float angleX = 0, angleY = 0, angleZ = 0;

        /**
         * Index 0 holds the most negative angle reached, index 1 the most positive; both start at
         * 0.
         */
        public float[] rangeX = new float[2];
        public float[] rangeY = new float[2];
        public float[] rangeZ = new float[2];

        /**
         * Starting at 0 lets the first event pass the sampling gate.
         */
        public long lastCheckMs = 0;
        public long startMs = 0;
        public boolean firstEvent = true;

        public AngleTracker(String xvalue, String xdir, String yvalue, String ydir, String zvalue, String zdir, String name) {
            this.thresholdX = new Threshold(xvalue, xdir);
            this.thresholdY = new Threshold(yvalue, ydir);
            this.thresholdZ = new Threshold(zvalue, zdir);
            this.stateName = name;
            this.limitX = thresholdX.base;
            this.limitY = thresholdY.base;
            this.limitZ = thresholdZ.base;
        }

        /**
         * Axis names are matched exactly and case-sensitively; an unknown name changes nothing.
         */
        public final void setAxisValue(String axis, String value) {
            if ("X".equals(axis))
                thresholdX.setCurrent(value);
            if ("Y".equals(axis))
                thresholdY.setCurrent(value);
            if ("Z".equals(axis))
                thresholdZ.setCurrent(value);
        }

        public final void setDuration(long duration, int stage) {
            this.durationMs = duration;
            this.stage = stage;
            this.needsStart = true;
        }

        /**
         * 检测触发：对角速度积分得到各轴累计旋转角度
         */
        public final void checkRotation(SensorEvent event) {
            if (!isSensorType(event, Sensor.TYPE_GYROSCOPE)) {
                return;
            }
            if (lastTimestamp != 0) {
                float gx = event.values[0];
                float gy = event.values[1];
                float gz = event.values[2];
                // Sensor timestamps are nanoseconds, so dt is in seconds. Only sampled events
                // arrive here, so dt spans the whole gap since the previous sampled event, and the
                // current rate is treated as constant over it.
                float dt = (event.timestamp - lastTimestamp) * (1.0f / 1e9f);

                // Example: gz of 1.0 rad/s over dt 0.06 s gives 0.06 rad, about 3.44 degrees added
                // to angleZ.
                float rx = gx * dt;
                float ry = gy * dt;
                float rz = gz * dt;


                angleX += (float) Math.toDegrees(rx);
                angleY += (float) Math.toDegrees(ry);
                angleZ += (float) Math.toDegrees(rz);

                updateRange(angleX, rangeX);
                updateRange(angleY, rangeY);
                updateRange(angleZ, rangeZ);

                reportProgress(angleX, angleY, angleZ);

                // Any single axis is enough; once one passes, the remaining axes are not
                // evaluated.
                if (exceedsLimit(limitX, angleX, thresholdX.direction, rangeX) ||
                        exceedsLimit(limitY, angleY, thresholdY.direction, rangeY) ||
                        exceedsLimit(limitZ, angleZ, thresholdZ.direction, rangeZ)) {
                    // Clearing this makes the next onSensorChanged resend the direction hints.
                    thresholdsReady = false;
                    // Reports each axis's largest positive angle and the milliseconds since this
                    // tracker's first event.
                    reporter.reportEvent(4, rangeX[1], rangeY[1], rangeZ[1], 0, System.currentTimeMillis() - startMs, "");
                    // Only the Normal tracker forces cooling; a passive or cooling hit does not.
                    if (NORMAL.equalsIgnoreCase(stateName))
                        forcedCooling = true;
                    onHide();
                }
            }
            // Runs for every gyroscope event reaching this method, including the first, so the
            // next integration measures from here.
            lastTimestamp = event.timestamp;
        }

        /**
         * 记录角度的最小值（下标 0）与最大值（下标 1）
         */
        public final void updateRange(float angle, float[] range) {
            // Example: angles 5, 12, -3, -8 leave range [-8, 12]; an angle of exactly 0 updates
            // nothing.
            if (angle > 0) {
                if (angle > range[1])
                    range[1] = angle;
            } else if (angle < range[0])
                range[0] = angle;
        }

        /**
         * 触发器执行前动画
         */
        public final void startAnimation() {
            if (started)
                return;
            started = true;
            // With no duration, the limits snap straight back to base.
            if (durationMs > 0) {
                ValueAnimatorWrapper animator = new ValueAnimatorWrapper(10, 1, durationMs) {
                    @Override
                    public void onUpdate(ValueAnimator animation) {
                        // Only stage 1 moves limits gradually; otherwise they stay at the full
                        // target set in onStarted until onEnded resets them.
                        if (stage == 1) {
                            // The animated integer divided by 10 is the fraction of the way from
                            // base to current; for example, 5 gives 0.5.
                            applyProgress(((int) animation.getAnimatedValue()) / 10.0);
                        }
                    }

                    @Override
                    public void onStarted(Animator animation) {
                        // At start, the limits jump fully to the passive targets and the view
                        // shows this tracker's state.
                        applyProgress(1.0);
                        showState(stateName);
                    }

                    @Override
                    public void onEnded(Animator animation) {
                        // When the animation ends, the limits return to base and the view is
                        // switched to Normal.
                        resetLimits();
                    }
                };
                animator.start();
            } else {
                resetLimits();
            }
        }

        /**
         * 计算轴向进度百分比
         */
        public final double computeRatio(double threshold, float value, String direction, boolean inverted) {
            // A non-positive or NaN threshold gives 0 progress.
            if (!(threshold > 0)) {
                return 0;
            }
            // Code "2" counts only positive angles, "1" only negative, and "0" either sign;
            // inverted swaps the sign required, and any other code yields 0.
            if ("2".equals(direction)) {
                boolean directionMatch = inverted ? value < 0 : value > 0;
                if (!directionMatch) {
                    return 0;
                }
            } else if ("1".equals(direction)) {
                boolean directionMatch = inverted ? value > 0 : value < 0;
                if (!directionMatch) {
                    return 0;
                }
            } else if (!"0".equals(direction)) {
                return 0;
            }
            // Example: threshold 45 and value -9 with direction "0" gives 20 percent.
            return Math.abs(value) * 100f / threshold;
        }

        /**
         * 触发
         */
        public final boolean exceedsLimit(double limit, float angle, String direction, float[] range) {
            // Codes 0 to 2 match computeRatio, while "3" needs the range to reach the limit on
            // both sides. Example: limit 30 with range [-32, 31] fires; [-32, 20] does not.
            if (limit <= 0) {
                return false;
            }
            if ("2".equals(direction)) {
                return angle > 0 && Math.abs(angle) >= limit;
            } else if ("1".equals(direction)) {
                return angle < 0 && Math.abs(angle) >= limit;
            } else if ("0".equals(direction)) {
                return Math.abs(angle) >= limit;
            } else if ("3".equals(direction)) {
                return Math.abs(range[0]) >= limit && Math.abs(range[1]) >= limit;
            }
            return false;
        }

        /**
         * 收集计算执行中轴向移动量
         */
        public final void reportProgress(float angleX, float angleY, float angleZ) {
            if (view == null || !(view instanceof RotationProgressView)) {
                return;
            }
            // Y is computed inverted, so for the same direction code its sign requirement is the
            // reverse of X and Z.
            double progressX = computeRatio(limitX, angleX, thresholdX.direction, false);
            double progressY = computeRatio(limitY, angleY, thresholdY.direction, true);
            double progressZ = computeRatio(limitZ, angleZ, thresholdZ.direction, false);
            double[] progresses = new double[]{progressX, progressY, progressZ};
            // Sorting ascending puts the largest percentage at index 2, so the view shows the axis
            // closest to firing.
            java.util.Arrays.sort(progresses);
            double progress = progresses[2];
            ((RotationProgressView) view).setCurrentProgress(progress);
        }


        /**
         * 轴向文字提示
         */
        public final void notifyView(String dirX, String dirY, String dirZ) {
            if (view == null || !(view instanceof RotationProgressView)) {
                return;
            }
            ((RotationProgressView) view).setDirections(dirX, dirY, dirZ);
        }

        /**
         * 更新轴向 百分比
         */
        public final void applyProgress(double progress) {
            // Linear interpolation: progress 0 keeps the base and 1 reaches current. Example: base
            // 30, current 60, progress 0.5 gives 45.
            limitX = thresholdX.base + (thresholdX.current - thresholdX.base) * progress;
            limitY = thresholdY.base + (thresholdY.current - thresholdY.base) * progress;
            limitZ = thresholdZ.base + (thresholdZ.current - thresholdZ.base) * progress;
        }

        /**
         * 显示当前状态文案等
         */
        public final void showState(String state) {
            if (view == null || !(view instanceof StateAwareView)) {
                return;
            }
            ((StateAwareView) view).applyState(state);
        }


        /**
         * 恢复阈值
         */
        public final void resetLimits() {
            limitX = thresholdX.base;
            limitY = thresholdY.base;
            limitZ = thresholdZ.base;
            showState(NORMAL);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The clock start, one-time animation start, state text and direction hints all run
            // before the sampling gate, so they happen even for events that are not integrated.
            if (startMs == 0)
                startMs = System.currentTimeMillis();
            if (needsStart) {
                startAnimation();
            }
            if (firstEvent) {
                firstEvent = false;
                showState(stateName);
            }
            if (!thresholdsReady) {
                thresholdsReady = true;
                notifyView(thresholdX.direction, thresholdY.direction, thresholdZ.direction);
            }
            long currentTime = System.currentTimeMillis();
            // Wall-clock time gates sampling, separately from the sensor timestamps used for
            // integration.
            long interval = currentTime - lastCheckMs;
            if (interval > getSampleIntervalMs()) {
                lastCheckMs = currentTime;
                checkRotation(event);
            }
        }

        @Override
        public void reset() {
            // Clears integration and angle history but leaves limits, started, needsStart,
            // firstEvent and thresholdsReady as they are, so the animation and state text are not
            // repeated after a reset.
            lastTimestamp = 0;
            startMs = 0;
            // Fresh arrays restart the minimum and maximum at 0.
            rangeX = new float[2];
            rangeY = new float[2];
            rangeZ = new float[2];
            angleX = 0;
            angleY = 0;
            angleZ = 0;
        }
    }

}
