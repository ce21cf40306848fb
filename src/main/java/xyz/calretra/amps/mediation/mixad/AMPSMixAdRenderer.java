package xyz.calretra.amps.mediation.mixad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.tool.widget.AMPSMixRewardLayoutView;
import xyz.calretra.common.v2.image.loader.ImageBitmapRequester;
import xyz.calretra.common.v2.thread.timer.cd.PauseAbleCountDown;

/**
 * Draws a mix ad into a container: a unified native item (its image over a blurred copy) in the
 * mix reward layout with a close button, and, for a reward, a countdown after which the reward
 * callback runs once.
 */
public class AMPSMixAdRenderer {
    /** How long a mix reward ad must stay on screen before the reward. */
    static final long REWARD_MILLIS = 10_000;

    private final Activity activity;
    private final FrameLayout container;
    private final AMPSBaseAdapter adapter;
    private final AMPSUnifiedNativeItem item;
    private final boolean isUnifiedNative;
    private Runnable dismissCallback;
    private Runnable rewardCallback;
    private PauseAbleCountDown rewardCountdown;
    private boolean closed;

    public AMPSMixAdRenderer(Activity activity, FrameLayout container, AMPSBaseAdapter adapter, AMPSUnifiedNativeItem item) {
        this(activity, container, adapter, item, adapter instanceof AMPSUnifiedNativeAdapter);
    }

    public AMPSMixAdRenderer(Activity activity, FrameLayout container, AMPSBaseAdapter adapter, AMPSUnifiedNativeItem item, boolean isUnifiedNative) {
        this.activity = activity;
        this.container = container;
        this.adapter = adapter;
        this.item = item;
        this.isUnifiedNative = isUnifiedNative;
    }

    public void setDismissCallback(Runnable dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setRewardCallback(Runnable rewardCallback) {
        this.rewardCallback = rewardCallback;
    }

    public void showAd() {
        if (!isUnifiedNative || item == null) {
            close();
            return;
        }
        AMPSMixRewardLayoutView layout = new AMPSMixRewardLayoutView(activity);
        layout.populateTitleAndDesc(item.getTitle(), item.getDesc());
        new ImageBitmapRequester(activity).load(item.getImageUrl()).into(layout.getBgImage());
        new ImageBitmapRequester(activity).load(item.getImageUrl()).withForegroundBlur(true).into(layout.getBgBlurImage());
        layout.getClickButton().setOnClickListener(v -> item.onClick(v));
        container.addView(layout);
        LinearLayout topBar = new LinearLayout(activity);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView countdown = text("", 15);
        TextView closeButton = text("关闭", 15);
        closeButton.setBackgroundColor(0x66000000);
        closeButton.setPadding(32, 12, 32, 12);
        closeButton.setOnClickListener(v -> close());
        topBar.addView(countdown);
        topBar.addView(closeButton);
        container.addView(topBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        item.onShow(layout);
        if (rewardCallback != null) {
            rewardCountdown = new PauseAbleCountDown(REWARD_MILLIS, 1000) {
                @Override
                public void onCancel() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    countdown.setText((millisUntilFinished + 999) / 1000 + " 秒后可领取奖励 ");
                }

                @Override
                public void onFinish() {
                    countdown.setText("已获得奖励 ");
                    layout.switchToRewardObtainedState();
                    rewardCallback.run();
                }
            }.start();
        }
    }

    private TextView text(String value, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        stopRewardCountdown();
        if (item != null) {
            item.onClose();
        }
        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    public void stopRewardCountdown() {
        if (rewardCountdown != null) {
            rewardCountdown.cancel();
            rewardCountdown = null;
        }
    }

    public void cleanup() {
        stopRewardCountdown();
        container.removeAllViews();
    }
}
