package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The root of an express ad's elements. Once displayed it starts its playable elements and sends
 * "__PERIOD_TIME__" to its event receivers every second while attached.
 */
public class ExpressRootView extends FrameLayout implements ExpressView {
    public static final String PERIOD_TIME = "__PERIOD_TIME__";
    private final List<PlayableElement> playables = new CopyOnWriteArrayList<>();
    private final List<DelayedShowElement> delayed = new CopyOnWriteArrayList<>();
    private final List<EventDataReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean displayed;
    private long elapsedMs;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            elapsedMs += 1000;
            for (EventDataReceiver receiver : receivers) {
                receiver.onEventData(PERIOD_TIME, "{\"elapsed\":" + elapsedMs + "}");
            }
            postDelayed(this, 1000);
        }
    };

    public ExpressRootView(Context context) {
        super(context);
    }

    @Override
    public ExpressRootView getExpressRoot() {
        return this;
    }

    public void onDisplay() {
        if (displayed) {
            return;
        }
        displayed = true;
        for (PlayableElement playable : playables) {
            playable.startPlayback();
        }
        postDelayed(ticker, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
        displayed = false;
    }

    /** Registers elements with their root and finds the root of a displayed view. */
    public static final class Binder {
        private Binder() {
        }

        public static void register(ExpressRootView root, PlayableElement element) {
            root.playables.add(element);
        }

        public static void register(ExpressRootView root, DelayedShowElement element) {
            root.delayed.add(element);
        }

        public static void register(ExpressRootView root, EventDataReceiver element) {
            root.receivers.add(element);
        }

        /** Displays the express root under the view, if there is one. */
        public static void checkAdDisplay(View view) {
            if (view instanceof ExpressRootView) {
                ((ExpressRootView) view).onDisplay();
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    checkAdDisplay(group.getChildAt(i));
                }
            }
        }
    }
}
