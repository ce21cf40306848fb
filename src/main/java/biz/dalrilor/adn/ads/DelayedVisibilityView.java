/*
 * Hides this element until enough "__PERIOD_TIME__" events have arrived, then shows it.
 * setShowDelay sets the threshold and the starting visibility, and each such event in onEventData
 * counts as 1000 ms toward it.
 */
package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 自动设置为显示/不显示
 */

public class DelayedVisibilityView extends EventElementView implements DelayedShowElement {
    public volatile long thresholdMs = 0;
    public long elapsedMs = 0;

    public DelayedVisibilityView(Context context) {
        super(context);
    }

    @Override
    public void setExpressRoot(ExpressRootView root) {
        super.setExpressRoot(root);
        ExpressRootView.Binder.register(root, (DelayedShowElement) this);
        ExpressRootView.Binder.register(root, (EventDataReceiver) this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Width is forced to wrap content every time the view is attached.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public synchronized void setShowDelay(long delayMs) {
        // A negative delay hides the view and sets no threshold, so events never show it. A zero
        // delay shows it at once.
        if (delayMs < 0) {
            setVisibility(GONE);
        } else if (delayMs > 0) {
            setVisibility(GONE);
            thresholdMs = delayMs;
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void onBind(ElementBinding.Params params) {
        super.onBind(params);
    }

    @Override
    public synchronized void onEventData(String action, String json) {
        super.onEventData(action, json);

        if (thresholdMs <= 0) {
            return;
        }

        if ("__PERIOD_TIME__".equals(action)) {
            elapsedMs += 1000;
        }

        // With a threshold of 5000, the view appears on the fifth event. Visibility is posted to
        // the UI thread, and each later event posts it again.
        if (elapsedMs >= thresholdMs) {
            post(new Runnable() {
                @Override
                public void run() {

                    setVisibility(VISIBLE);
                }
            });
        }
    }
}
