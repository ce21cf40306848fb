package biz.dalrilor.adn.ads;

import android.content.Context;
import android.view.View;

/** An AdView of an express ad that turns its view events into the ad's events. */
public class ExpressRenderView extends AdView implements AdCallback {
    private final BaseAdImpl ad;
    private RenderListener renderListener;

    public ExpressRenderView(Context context, BaseAdImpl ad) {
        super(context);
        this.ad = ad;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdEvent(v, AdEvent.DeeplinkEventType.AD_CLICK.getEventCode());
            }
        });
    }

    /** A listener set after rendering hears of it at once. */
    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
        if (listener != null) {
            if (getChildCount() > 0) {
                listener.onRenderSuccess(this);
            } else {
                listener.onRenderFail(AdErrorCode.RENDER_FAILED.code);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAdEvent(this, AdEvent.DeeplinkEventType.AD_EXPOSURE.getEventCode());
    }

    @Override
    public void onAdEvent(View view, int code) {
        for (AdEvent.DeeplinkEventType event : AdEvent.DeeplinkEventType.values()) {
            if (event.getEventCode() == code) {
                ad.onAdEvent(event);
            }
        }
    }

    public interface RenderListener {
        void onRenderSuccess(View view);

        void onRenderFail(int code);
    }
}
