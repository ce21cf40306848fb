/*
 * Stand-in for the Kuaishou ad SDK's reward video (see KsAdSDK): a plain full-screen placeholder
 * over the activity that counts the video down, reports the reward at its end and closes on its
 * close button.
 */
package com.kwad.sdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KsRewardVideoAd extends KsAd {
    /** The placeholder video's length. */
    static final int VIDEO_SECONDS = 15;

    private RewardAdInteractionListener listener;
    private boolean shown;

    KsRewardVideoAd(int ecpm) {
        super(ecpm);
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();

        void onPageDismiss();

        void onVideoPlayStart();

        void onVideoPlayEnd();

        void onRewardVerify();
    }

    /** An ad can be shown once. */
    public boolean isAdEnable() {
        return !shown;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        shown = true;
        ViewGroup root = activity.findViewById(android.R.id.content);
        FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(Color.parseColor("#2B3A55"));
        page.setClickable(true);
        page.setOnClickListener(v -> listener.onAdClicked());
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        TextView label = text(activity, "广告", 28);
        TextView countdown = text(activity, "", 16);
        TextView close = text(activity, "关闭", 18);
        close.setBackgroundColor(Color.parseColor("#E0483E"));
        close.setPadding(48, 16, 48, 16);
        close.setContentDescription("关闭");
        close.setOnClickListener(v -> {
            root.removeView(page);
            listener.onPageDismiss();
        });
        column.addView(label);
        column.addView(countdown);
        column.addView(close);
        page.addView(column, new FrameLayout.LayoutParams(-1, -1));
        root.addView(page, new ViewGroup.LayoutParams(-1, -1));
        listener.onVideoPlayStart();
        Handler main = new Handler(Looper.getMainLooper());
        for (int left = VIDEO_SECONDS; left >= 0; left--) {
            int secondsLeft = left;
            main.postDelayed(() -> {
                if (page.getParent() == null) {
                    return;
                }
                if (secondsLeft > 0) {
                    countdown.setText(secondsLeft + " 秒后获得奖励");
                } else {
                    countdown.setText("已获得奖励");
                    listener.onVideoPlayEnd();
                    listener.onRewardVerify();
                }
            }, (VIDEO_SECONDS - secondsLeft) * 1000L);
        }
    }

    private static TextView text(Activity activity, String value, int sizeSp) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
