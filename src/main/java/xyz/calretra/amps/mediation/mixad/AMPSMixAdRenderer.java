package xyz.calretra.amps.mediation.mixad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import xyz.calretra.amps.ad.unified.adapter.AMPSUnifiedNativeAdapter;
import xyz.calretra.amps.ad.unified.inter.AMPSUnifiedNativeItem;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.common.v2.thread.timer.cd.PauseAbleCountDown;

/**
 * Draws a mix ad into a container: a unified native item as its title and description with a
 * close button, and, for a reward, a countdown after which the reward callback runs once.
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
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        TextView title = text(item.getTitle(), 22);
        TextView desc = text(item.getDesc(), 15);
        TextView countdown = text("", 15);
        TextView closeButton = text("关闭", 17);
        closeButton.setBackgroundColor(Color.parseColor("#1E6FFF"));
        closeButton.setPadding(48, 16, 48, 16);
        closeButton.setOnClickListener(v -> close());
        column.addView(title);
        column.addView(desc);
        column.addView(countdown);
        column.addView(closeButton);
        column.setOnClickListener(v -> item.onClick(v));
        container.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        item.onShow(column);
        if (rewardCallback != null) {
            rewardCountdown = new PauseAbleCountDown(REWARD_MILLIS, 1000) {
                @Override
                public void onCancel() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    countdown.setText((millisUntilFinished + 999) / 1000 + " 秒后可领取奖励");
                }

                @Override
                public void onFinish() {
                    countdown.setText("已获得奖励");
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
