/*
 * Turns touch events on an ad view into a gesture interaction and reports it. refreshState
 * installs a SwipeTouchListener in "Cooling" or "Normal" mode, depending on limits from the state
 * manager and on forcedNormal. dispatchTouch forwards each event to that listener. When a gesture
 * matches, onGestureResult removes the listener and reports the trigger, so refreshState must run
 * again before further gestures count. The gesture config, ids, view and reportEvent come from the
 * inherited InteractionComponent.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Gesture controller:
 * - build touch listener by current state
 * - evaluate valid gesture result
 * - report the gesture trigger event
 */
public class GestureAdController extends InteractionComponent {

    public TouchListener listener;
    /**
     * Set after a gesture fires in Normal mode; from then on refreshState always picks Cooling
     * mode.
     */
    public boolean forcedNormal = false;
    /**
     * When true, any finger lift counts as a gesture, with no distance or direction check.
     */
    public final boolean gestureEnabled;

    public GestureAdController(Context context, String adCodeId, boolean gestureEnabled) {
        super(context, adCodeId);
        this.gestureEnabled = gestureEnabled;
    }

    @Override
    public void refreshState() {
        // Without gesture settings, the current listener, possibly null, is left in place.
        if (gestureConfig == null || gestureConfig.getGestureSetting() == null) {
            return;
        }

        GestureStateManager stateManager = GestureStateManagerProvider.getInstance().getSingleInstance(context, adCodeId);
        // Cooling is chosen when the global limit or the per-space limit is reached, or after a
        // Normal-mode gesture has fired.
        if (stateManager.isGlobalLimited(gestureConfig.getGlobalLimit())
                || stateManager.isSpaceLimited(spaceId, mediaId, gestureConfig.getSpaceLimit())
                || forcedNormal) {
            listener = new SwipeTouchListener(gestureConfig.getGestureSetting(), "Cooling");
        } else {
            listener = new SwipeTouchListener(gestureConfig.getGestureSetting(), "Normal");
        }
    }

    /**
     * Returns false without a listener, so the event is not consumed.
     */
    public boolean dispatchTouch(MotionEvent event) {
        if (listener != null) {
            return listener.onTouch(event);
        } else {
            return false;
        }
    }

    /**
     * Sends gesture event and applies current state switching rules.
     *
     * @param isWorking whether current state is Normal(working)
     */
    public final void onGestureResult(boolean isWorking) {
        // Dropping the listener makes dispatchTouch ignore events until refreshState runs again.
        listener = null;
        if (isWorking) {
            forcedNormal = true;
        }

        // Report the gesture trigger event.
        reportEvent(InteractiveEvent.TriggerType.GESTURE_INTERACTIVE_TRIGGER);
    }

    public class SwipeTouchListener implements TouchListener {

        public float downX, downY;
        public final float threshold;
        public final String target;
        public final String direction;

        public SwipeTouchListener(GestureSetting setting, String direction) {
            this.direction = direction;
            // Target direction and distance threshold both depend on the mode, so Cooling and
            // Normal can require different swipes.
            this.target = setting.getTargetDirection(this.direction);
            this.threshold = setting.getThreshold(this.direction);
        }

        @Override
        public boolean onTouch(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Record press origin for swipe-direction evaluation.
                downX = event.getX();
                downY = event.getY();
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (gestureEnabled) {
                    // In this mode any ACTION_UP counts as an interaction.
                    onGestureResult("Normal".equalsIgnoreCase(direction));
                    return true;
                }

                // Finger lifts shorter than the system touch slop are not treated as swipes.
                ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
                int touchSlop = configuration.getScaledTouchSlop();
                float upX = event.getX();
                float upY = event.getY();

                // Movement must exceed both the slop and the threshold on some axis. For example,
                // with slop 8 and threshold 100, dx 120 and dy 5 passes.
                if ((Math.abs(downX - upX) > touchSlop || Math.abs(downY - upY) > touchSlop)
                        && (Math.abs(downX - upX) > threshold || Math.abs(downY - upY) > threshold)) {
                    if ("all".equalsIgnoreCase(target)) {
                        // Any direction beyond the threshold is accepted.
                        onGestureResult("Normal".equalsIgnoreCase(direction));
                        return true;
                    }

                    // Map (down, up) coordinates to a swipe direction.
                    String v = Math.abs(downX - upX) > Math.abs(downY - upY)
                            ? (downX > upX ? "left" : "right")
                            : (downY > upY ? "up" : "down");
                    // The dominant axis decides the direction. For example, down (300,500) and up
                    // (100,520) give dx 200 > dy 20, and downX > upX, so the result is left.
                    if (v.equalsIgnoreCase(target)) {
                        // Specific direction has matched expected target.
                        onGestureResult("Normal".equalsIgnoreCase(direction));
                    }
                }
            }
            // Every event is reported as consumed, whether or not a gesture matched.
            return true;
        }
    }

    public interface TouchListener {
        boolean onTouch(MotionEvent event);
    }
}
