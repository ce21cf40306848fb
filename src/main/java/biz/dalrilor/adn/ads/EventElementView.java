package biz.dalrilor.adn.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An element of an express ad that takes its root's events. */
public class EventElementView extends FrameLayout implements EventDataReceiver {
    public ExpressRootView expressRoot;
    public ElementBinding.Params params;

    public EventElementView(Context context) {
        super(context);
    }

    public void setExpressRoot(ExpressRootView root) {
        expressRoot = root;
    }

    public void onBind(ElementBinding.Params params) {
        this.params = params;
    }

    @Override
    public void onEventData(String action, String json) {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
