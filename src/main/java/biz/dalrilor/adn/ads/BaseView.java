package biz.dalrilor.adn.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A card of an ad that the host puts in a container; clicks go to clickHandler. */
public abstract class BaseView extends FrameLayout {
    public ClickHandler clickHandler;
    public ResultResolver<ResultData> resultResolver;

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void bindAd(BaseData ad, FrameLayout container, ReportCallback<Boolean> callback);

    /** Seconds of browsing still needed for the reward. */
    public void updateCountdown(int remainingSeconds) {
    }

    /** The reward is granted. */
    public void reset() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /** Hears a click on the card, with what the card adds to it (null for none). */
    public interface ClickHandler {
        void onClick(View view, Object extra);
    }
}
