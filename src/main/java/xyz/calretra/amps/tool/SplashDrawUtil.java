/*
 * Shows a draw ad as a splash screen inside a caller's container, with a skip pill that counts
 * down from 5. renderDrawAd builds a black FrameLayout holding the skip button, mounts it,
 * registers listeners and calls render. On render success the ad view is inserted beneath the
 * button and the countdown starts. Skip clicks, countdown end and the ad's own close all go
 * through adClose, which reports once and releases. Render failure reports adShowFailed and
 * releases. All state is kept in instance fields that release clears.
 */
package xyz.calretra.amps.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdExpressListener;
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdVideoListener;
import xyz.calretra.amps.ad.draw.inter.AMPSDrawAdExpressInfo;
import xyz.calretra.amps.model.config.response.AdSourceModel;

/**
 * 开屏信息流渲染：展示信息流广告并叠加“倒计时 5s + 跳过按钮”，倒计时结束自动关闭。
 */
public class SplashDrawUtil {

    private static final String TAG = "SplashDrawUtil";

    /** 跳过倒计时时长（毫秒）。 */
    private static final long SKIP_COUNTDOWN_MS = 5_000L;
    /**
     * onTick runs once per interval to refresh the countdown label.
     */
    private static final long SKIP_TICK_INTERVAL_MS = 1_000L;
    private AdSourceModel mAdSourceModel;

    private AMPSDrawAdExpressInfo mDrawItem;
    private ViewGroup mContainer;
    private FrameLayout mRootLayout;
    private TextView skipTV;
    private CountDownTimer mSkipCountDownTimer;
    private int mReqWidth;
    private int mReqHeight;
    /**
     * Makes adClose report at most once; it is never reset, so later closes on this instance are
     * ignored.
     */
    private boolean mClosed = false;

    private AdCallBack mAdCallBack;


    /**
     * adClose follows a skip click, countdown end or ad close; adShowFailed follows null inputs or
     * a render failure.
     */
    public interface AdCallBack {
        void adClose();

        void adShowFailed();
    }

    /**
     * 渲染信息流 ad View，带倒计时跳过按钮。
     *
     * @param drawItem       信息流广告对象
     * @param container      渲染结果最终挂载点
     * @param width          请求宽（像素，&lt;=0 时铺满）
     * @param height         请求高（像素，&lt;=0 时铺满）
     * @param adCallBack     广告回调
     */
    public void renderDrawAd(AdSourceModel adSourceModel, Context context, AMPSDrawAdExpressInfo drawItem, ViewGroup container, int width, int height,
                             AdCallBack adCallBack) {
        // Null inputs fail before any field is set, and adCallBack itself may be null.
        if (drawItem == null || container == null || context == null) {
            if (adCallBack != null) {
                adCallBack.adShowFailed();
            }
            return;
        }
        mAdSourceModel = adSourceModel;
        mDrawItem = drawItem;
        mContainer = container;
        mReqWidth = width;
        mReqHeight = height;
        mAdCallBack = adCallBack;

        // The skip button goes in first; the ad view is later inserted at its index so the button
        // stays on top.
        mRootLayout = new FrameLayout(context);
        mRootLayout.setBackgroundColor(Color.BLACK);
        mRootLayout.setLayoutParams(buildRootLayoutParams());
        skipTV = createSkipButton(context);
        mRootLayout.addView(skipTV);


        // 挂载
        mContainer.addView(mRootLayout);

        // Listeners are set before render() is called so render results reach these handlers.
        mDrawItem.setAMPSDrawAdExpressInfoListener(new AMPSDrawAdExpressListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClosed(View view) {
                adClose();
            }

            @Override
            public void onRenderSuccess(View adView, float width, float height) {
                // The countdown starts only after the ad view is attached, not when rendering
                // begins.
                attachDrawView(adView);
                startSkipTimer();
            }


            @Override
            public void onRenderFail(View view, String reason, int code) {
                // Failure reports and releases but leaves mClosed false, so no adClose is sent for
                // this ad.
                if (mAdCallBack != null) {
                    mAdCallBack.adShowFailed();
                }
                release();
            }
        });
        mDrawItem.setAMPSDrawAdVideoListener(new AMPSDrawAdVideoListener() {
            @Override
            public void onVideoLoad() {

            }

            @Override
            public void onVideoError(int errorCode, int extra) {

            }

            @Override
            public void onVideoAdStartPlay() {

            }

            @Override
            public void onVideoAdPaused() {

            }

            @Override
            public void onVideoAdContinuePlay() {

            }

            @Override
            public void onProgressUpdate(long current, long duration) {

            }

            @Override
            public void onVideoAdComplete() {

            }
        });
        // 触发渲染
        mDrawItem.render();
    }


    // ====== 布局 ======

    private ViewGroup.LayoutParams buildRootLayoutParams() {
        // A value of 0 or less means fill the parent, e.g. width 0 with height 1920 gives
        // MATCH_PARENT x 1920.
        int w = mReqWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mReqWidth;
        int h = mReqHeight <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mReqHeight;
        return new ViewGroup.LayoutParams(w, h);
    }

    private FrameLayout.LayoutParams buildDrawLayoutParams() {
        int w = mReqWidth <= 0 ? FrameLayout.LayoutParams.MATCH_PARENT : mReqWidth;
        int h = mReqHeight <= 0 ? FrameLayout.LayoutParams.MATCH_PARENT : mReqHeight;
        return new FrameLayout.LayoutParams(w, h);
    }

    /**
     * 跳过按钮：右上角圆角胶囊，文字"跳过 X"。
     */
    private TextView createSkipButton(Context ctx) {
        TextView tv = new TextView(ctx);
        // Matches the 5-second countdown until the first tick replaces it.
        tv.setText("跳过 5");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(dp2px(ctx, 16));
        // ARGB with alpha 0x66, a translucent black behind white text.
        int color = 0x66000000;
        bg.setColor(color);
        tv.setBackground(bg);

        int padH = dp2px(ctx, 10);
        int padV = dp2px(ctx, 4);
        tv.setPadding(padH, padV, padH, padV);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END | Gravity.TOP;
        lp.topMargin = lp.rightMargin = dp2px(ctx, 16);
        tv.setLayoutParams(lp);

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adClose();
            }
        });
        return tv;
    }

    private static int dp2px(Context ctx, float dp) {
        // Adds 0.5 before truncating to round, e.g. 4dp at density 2.625 is 10.5, plus 0.5 gives
        // 11px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    // ====== 跳过倒计时 ======

    private void startSkipTimer() {
        mSkipCountDownTimer = new CountDownTimer(SKIP_COUNTDOWN_MS, SKIP_TICK_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so a tick at 3999 ms shows 3; at 0 the label drops the
                // number.
                int sec = (int) (millisUntilFinished / 1000L);
                if (skipTV != null) {
                    skipTV.setText(sec > 0 ? String.format("跳过 %d", sec) : "跳过");
                }
            }

            @Override
            public void onFinish() {
                if (skipTV != null) {
                    skipTV.setText("跳过");
                }
                // Reaching zero closes the ad without any user action.
                adClose();
            }
        }.start();
    }

    // ====== 关闭/资源释放 ======

    private void adClose() {
        // Skip click, timer finish and the ad's close can all arrive, so repeats are dropped here.
        if (mClosed) {
            return;
        }
        mClosed = true;
        if (mAdCallBack != null) {
            mAdCallBack.adClose();
        }
        release();
    }

    private void attachDrawView(View adView) {
        if (adView == null || mRootLayout == null) {
            return;
        }
        try {
            // A view can have only one parent, so it is detached first or addView would throw.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adView.setLayoutParams(buildDrawLayoutParams());
            // Inserting at the skip button's index shifts the button up, so the ad draws below it;
            // index 0 is used if the button is gone.
            int skipIndex = mRootLayout.indexOfChild(skipTV);
            if (skipIndex >= 0) {
                mRootLayout.addView(adView, skipIndex);
            } else {
                mRootLayout.addView(adView, 0);
            }
        } catch (Exception exception) {
            // Attach errors are only printed; no failure callback is sent and the countdown still
            // starts.
            exception.printStackTrace();
        }
    }

    private void release() {
        if (mSkipCountDownTimer != null) {
            // Cancelling keeps onFinish from calling adClose after release.
            mSkipCountDownTimer.cancel();
            mSkipCountDownTimer = null;
        }
        mReqWidth = 0;
        mReqHeight = 0;
        if (mDrawItem != null) {
            try {
                mDrawItem.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDrawItem = null;
        }
        if (mContainer != null) {
            // Removes every child of the container, not just the root layout added here.
            mContainer.removeAllViews();
            mContainer = null;
        }
        // Later timer callbacks check skipTV for null, so clearing it stops label updates.
        mRootLayout = null;
        skipTV = null;
    }
}
