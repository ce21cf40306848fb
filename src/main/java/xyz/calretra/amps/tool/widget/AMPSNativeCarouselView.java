/*
 * Shows one native ad at a time and periodically swaps it for a new one from the provider, pausing
 * and resuming the countdown as the view scrolls, is hidden or leaves the window. A single
 * main-thread message drives each cycle. When it fires, the view asks the provider for the next ad
 * if enough of the view is visible; the provider callbacks then render that ad, and only a
 * successful render replaces the child view and restarts the countdown. Scroll, view-visibility
 * and window-visibility events all feed shared state that records when the view went off screen
 * and how much countdown was left. Closing the ad, reaching the provider's maximum or detaching
 * stops the cycle for good.
 */
package xyz.calretra.amps.tool.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfoProxy;
import xyz.calretra.amps.common.AMPSError;
import xyz.calretra.amps.model.config.response.NativeCarouselConfigModel;
import xyz.calretra.amps.tool.carousel.AMPSNativeCarouselAdProvider;
import xyz.calretra.amps.tool.complaint.AMPSComplaintManager;
import xyz.calretra.amps.tool.util.AMPSViewVisibilityUtil;

/**
 * 自渲染轮播广告视图容器
 * 负责：内置定时器轮播 + 移除旧广告 + 触发新广告加载
 */
public class AMPSNativeCarouselView extends FrameLayout {
    
    // Handler消息
    private static final int MSG_CAROUSEL_CYCLE = 1002;
    // 默认最小离屏时间（ms）
    private static final int DEFAULT_MIN_OFFSCREEN_MS = 500;
    
    // 广告加载管理器
    private final AMPSNativeCarouselAdProvider mProvider;
    // 原始广告事件监听
    private final AMPSNativeAdExpressListener mOriginListener;
    // Handler对象
    private final CarouselHandler mHandler;
    // 当前展示的广告
    private AMPSNativeAdExpressInfo mCurrentAd;
    
    // 配置参数
    // 信息流轮播间隔时间（ms）
    private final long mInterval;
    // 轮播触发时机
    private final int mViewTrigger;
    // 最小离屏时长（ms）
    private final int mMinOffscreenMs;
    
    // 状态变量
    // 是否已曝光
    private boolean mHasExposed = false;
    // 是否停止轮播
    private boolean mIsStopped = false;
    /**
     * Guards destroyCarousel so cleanup runs once; once it is set, onAttachedToWindow no longer
     * adds the scroll listener.
     */
    private boolean mDestroyed = false;
    // 视图可见性
    private Boolean mLastVisibleState = null;
    // 记录视图不可见的时间戳
    private long mInvisibleTime = 0;
    // 记录离屏时剩余的轮播倒计时
    private long mRemainingTime = 0;
    // 记录开启轮播的开始时间
    private long mLastStartTime = 0;
    // 记录轮播的总时长
    private long mLastTimerDuration = 0;
    // 滚动监听
    private final ViewTreeObserver.OnScrollChangedListener mScrollListener;
    
    // 用于检测 View 可见性的工具变量
    private final Rect mVisibleRect = new Rect();
    
    /**
     * @param context,          上下文
     * @param provider,         广告轮播管理器
     * @param initialAd,        本次展示广告
     * @param tmpConfig,        配置文件对象
     * @param originListener,   原始广告事件监听
     */
    public AMPSNativeCarouselView(Context context,
                                  AMPSNativeCarouselAdProvider provider,
                                  AMPSNativeAdExpressInfo initialAd,
                                  NativeCarouselConfigModel tmpConfig,
                                  AMPSNativeAdExpressListener originListener) {
        super(context);
        
        mHandler = new CarouselHandler(this);
        
        mProvider = provider;
        mCurrentAd = initialAd;
        mOriginListener = originListener;
        
        // 解析配置
        long defaultIntervalMs = tmpConfig != null && tmpConfig.getInterval() > 0 ? tmpConfig.getInterval() : 0;
        int defaultTrigger = tmpConfig != null ? tmpConfig.getViewTrigger() : 0;
        
        // A missing config or a non-positive interval leaves mInterval at 0, and startTimer
        // ignores delays of 0 or less, so the carousel then never cycles and only the initial ad
        // is shown.
        mInterval = defaultIntervalMs;
        // Only a value of 1 is acted on, in onBecameVisible; 0 (the default for a missing config)
        // and any other value mean a silent resume.
        mViewTrigger = defaultTrigger;
        // For example, a config value of 0 or a missing config gives 500 ms.
        mMinOffscreenMs = tmpConfig != null && tmpConfig.getMinOffscreenMs() > 0 ? tmpConfig.getMinOffscreenMs() : DEFAULT_MIN_OFFSCREEN_MS;
        
        // Scrolling doesn't change view or window visibility, so this listener is what detects the
        // view sliding partly off screen.
        mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // 每次滚动时，重新检测可见性
                handleVisibilityChange();
            }
        };
        
        // 绑定 Provider 回调
        mProvider.setCallback(new AMPSNativeCarouselAdProvider.CarouselAdCallback() {
            @Override
            public void onCarouselAdLoaded(AMPSNativeAdExpressInfo adExpressInfo) {
                // Results that arrive after a close, the maximum count or destroy are dropped, so
                // nothing is rendered into a stopped carousel.
                if (mIsStopped) return;
                renderAndReplace(adExpressInfo);
            }
            
            @Override
            public void onCarouselAdFailed(AMPSError error) {
                if (mIsStopped) return;
                // A failed load waits a fresh full interval before the next request instead of
                // retrying at once.
                startTimer(mInterval); // 失败后继续定时，等待下次
            }
            
            @Override
            public void onMaxCountReached() {
                // Terminal: mIsStopped is never cleared, so no later event restarts the timer.
                stopCarouselPermanently();
            }
        });
    }
    
    /**
     * Turns scroll ticks into visible/invisible transitions by comparing with mLastVisibleState,
     * so repeated ticks with the same result do nothing.
     */
    private void handleVisibilityChange() {
        if (mIsStopped) return;
        
        boolean isNowEnough = isViewVisibleEnough();
        
        // 如果状态没变，直接退出
        if (mLastVisibleState != null && mLastVisibleState == isNowEnough) return;
        mLastVisibleState = isNowEnough;
        
        // When the view becomes visible again after exposure while a countdown is still pending,
        // nothing happens, so the running timer isn't reset.
        if (!isNowEnough) {
            // 移开屏幕
            onBecameInvisible("scroll");
        } else {
            // 视野重新回来了
            if (!mHasExposed) {
                // The first time enough of the view is seen, the countdown starts at the full
                // interval directly, because onBecameVisible needs an earlier off-screen
                // timestamp.
                mHasExposed = true;
                if (mInterval > 0) startTimer(mInterval);
            } else if (!mHandler.hasMessages(MSG_CAROUSEL_CYCLE)) {
                // 当前没有倒计时，按回归可见处理
                onBecameVisible("scroll");
            }
        }
    }
    
    /**
     * Records when the view left the screen and freezes the countdown. The mInvisibleTime > 0
     * guard keeps the first timestamp when scroll, view visibility and window visibility all
     * report the same departure, so the hidden time is measured from the earliest report.
     */
    private void onBecameInvisible(String source) {
        // 增加防护：必须已经显示过，且当前没有在记录离屏时间点
        if (!mHasExposed || mIsStopped || mInvisibleTime > 0) return;
        
        mInvisibleTime = System.currentTimeMillis();
        // 只有启动过定时器才保存剩余时间
        if (mLastStartTime > 0) {
            // Example: a 30000 ms timer started at t=0 and hidden at t=12000 leaves mRemainingTime
            // = 18000; if the timer had already run past its duration, the result clamps to 0.
            long passed = mInvisibleTime - mLastStartTime;
            // 确保剩余时间不出现负数
            mRemainingTime = Math.max(0, mLastTimerDuration - passed);
        }
        stopTimer();
    }
    
    /**
     * Counterpart of onBecameInvisible: it does nothing unless an off-screen timestamp is pending,
     * so repeated visible events don't restart the countdown.
     */
    private void onBecameVisible(String source) {
        // 增加防护：必须曾经离开屏幕过，才被认为是“回归”
        if (!mHasExposed || mIsStopped || mInvisibleTime == 0) return;
        
        long hiddenDuration = System.currentTimeMillis() - mInvisibleTime;
        mInvisibleTime = 0; // 重置离屏时间标记
        
        // Trigger=1 且满足最小离屏时长：立即请求下一个广告
        if (mViewTrigger == 1 && hiddenDuration >= mMinOffscreenMs) {
            // Example: with trigger 1 and the default 500 ms, a view hidden for 800 ms requests a
            // new ad right away; one hidden for 300 ms takes the else branch and resumes the saved
            // remainder.
            mRemainingTime = 0; // 立即补发，所以剩余时间清零
            requestNextCarouselAd(); // 立即展示
        } else {
            // 没超过最小离屏，或者是 Trigger=0：静默恢复定时器
            // 如果有剩余时间记录则用它，没有则从头开始
            long resumeTime = mRemainingTime > 0 ? mRemainingTime : mInterval;
            // A saved 18000 resumes after 18000 ms, while a saved 0 (never recorded, or clamped)
            // resumes after the full mInterval; clearing it stops a later resume from reusing a
            // stale value.
            mRemainingTime = 0;
            if (mInterval > 0) {
                startTimer(resumeTime);
            }
        }
    }
    
    /**
     * Renders a freshly loaded ad while the current one stays on screen until the render succeeds;
     * on the cycle path no timer is pending during this, because requestNextCarouselAd does not
     * start one.
     */
    private void renderAndReplace(AMPSNativeAdExpressInfo newAd) {
        // 注入 CarouselView
        if (newAd instanceof AMPSNativeAdExpressInfoProxy) {
            ((AMPSNativeAdExpressInfoProxy) newAd).setCarouselContainer(this);
        }
        
        newAd.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // A render that finishes after the carousel stopped discards the new ad instead of
                // showing it.
                if (mIsStopped) {
                    newAd.destroy();
                    return;
                }
                
                // The new view replaces all children, so the container holds only one ad view at a
                // time.
                removeAllViews();
                addView(view);
                
                // 销毁旧广告引擎
                if (mCurrentAd != null) {
                    mCurrentAd.destroy();
                }
                // destroyCarousel later destroys whatever mCurrentAd holds, so from here this view
                // owns the new ad.
                mCurrentAd = newAd;
                
                // 真正渲染完才重启定时器
                startTimer(mInterval);
            }
            
            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed ad is destroyed even when stopped; the current ad stays on screen, and
                // the next attempt waits a full interval.
                newAd.destroy();
                if (mIsStopped) return;
                startTimer(mInterval); // 渲染失败重启定时器
            }
            
            @Override
            public void onAdClosed(View view) {
                // A user close ends the carousel, and the origin listener receives this container
                // rather than the inner ad view.
                stopCarouselPermanently();
                if (mOriginListener != null) {
                    mOriginListener.onAdClosed(AMPSNativeCarouselView.this);
                }
            }
            
            // 直接转发其他事件
            @Override
            public void onAdShow(View view) {
                if (mOriginListener != null) mOriginListener.onAdShow(view);
            }
            
            @Override
            public void onAdShow() {
                if (mOriginListener != null) mOriginListener.onAdShow();
            }
            
            @Override
            public void onAdClicked() {
                if (mOriginListener != null) mOriginListener.onAdClicked();
            }
            
            @Override
            public void onComplaintSuccess(String msg) {
                if (mOriginListener != null) mOriginListener.onComplaintSuccess(msg);
            }
        });
        
        // The listener is set before render() so the render callbacks reach it.
        newAd.render();
    }
    
    
    /**
     * Called when the countdown fires or when the view returns under trigger 1. If too little is
     * visible, it records the departure instead of loading; because the timer has just expired,
     * the saved remainder clamps to 0, so a later return resumes with a full interval or, under
     * trigger 1, requests at once.
     */
    private void requestNextCarouselAd() {
        if (mIsStopped) {
            return;
        }
        if (!isViewVisibleEnough()) {
            onBecameInvisible("request");
            return;
        }
        // No timer is pending after this call; the cycle continues only when a provider callback
        // reports a load, a failure or the maximum.
        mProvider.requestNextAd();
    }
    
    // ==================== 定时器控制 ====================
    
    private void startTimer(long delayMs) {
        // Cancels any pending message first, so at most one cycle message is queued; the start
        // time and duration are kept for the remainder calculation in onBecameInvisible.
        if (mIsStopped || delayMs <= 0) return;
        stopTimer();
        mLastStartTime = System.currentTimeMillis();
        mLastTimerDuration = delayMs;
        mHandler.sendEmptyMessageDelayed(MSG_CAROUSEL_CYCLE, delayMs);
    }
    
    private void stopCarouselPermanently() {
        mIsStopped = true;
        stopTimer();
    }
    
    private void stopTimer() {
        mHandler.removeMessages(MSG_CAROUSEL_CYCLE);
    }
    
    // ==================== 生命周期清理 ====================
    
    public void destroyCarousel() {
        // Runs at most once; because it runs on detach, a detached carousel stays stopped even if
        // it is attached again.
        if (mDestroyed) return;
        mDestroyed = true;
        mIsStopped = true;
        
        stopTimer();
        // Clears everything queued on this handler, not just the cycle message.
        mHandler.removeCallbacksAndMessages(null);
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        
        // 销毁 Provider
        mProvider.destroy();
        
        if (mCurrentAd != null) {
            mCurrentAd.destroy();
            mCurrentAd = null;
        }
        
        // 解绑投诉管理器
        try {
            // A failure here is printed and swallowed, so the state reset below still runs and
            // detaching doesn't throw.
            AMPSComplaintManager.getInstance().onAdDestroyed(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInvisibleTime = 0;
        mRemainingTime = 0;
        mLastVisibleState = null;
    }
    
    // ==================== 可见性检测 ====================
    
    
    public boolean isViewVisibleEnough() {
        // Reuses mVisibleRect across calls.
        return AMPSViewVisibilityUtil.isViewVisibleEnough(this, mVisibleRect);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferred with post so the visibility check runs after the current attach pass instead of
        // during it.
        post(() -> {
            if (isViewVisibleEnough()){
                if(!mHasExposed){
                    mHasExposed = true;
                    if (mInterval > 0) startTimer(mInterval);
                }else{
                    onBecameVisible("attach");
                }
            }
        });
        // Skipped once destroyed, because destroyCarousel has already removed the listener and a
        // stopped carousel has nothing to react to.
        if (!mDestroyed) getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
    }
    
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching is terminal: the provider and the current ad are destroyed, so this instance
        // can't resume cycling afterwards.
        destroyCarousel(); // Detached 时执行彻底清理
    }
    
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mIsStopped) return;
        
        if (visibility == VISIBLE) {
            // 如果是变回可见，必须校验真实的局部可见度。
            post(() -> {
                boolean isEnough = isViewVisibleEnough();
                if (isEnough) {
                    if (!mHasExposed) {
                        mHasExposed = true;
                        if (mInterval > 0) startTimer(mInterval);
                    } else {
                        onBecameVisible("scroll");
                    }
                } else {
                    // Recording false keeps the scroll listener's comparison in step, so the next
                    // scroll that reveals the view counts as a transition.
                    mLastVisibleState = false;
                    onBecameInvisible("scroll");
                }
            });
        } else {
            // 视图被移走或隐藏
            onBecameInvisible("scroll");
        }
    }
    
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mIsStopped) return;
        if (visibility == VISIBLE) {
            // Resumes only if a departure was recorded; the window becoming visible before the
            // first exposure does nothing here.
            onBecameVisible("window");
        } else {
            onBecameInvisible("window");
        }
    }
    
    // ==================== Handler ====================
    
    public static class CarouselHandler extends Handler {
        /**
         * The weak reference lets the view be collected while a delayed message is still queued; a
         * message for a collected view is ignored.
         */
        private final WeakReference<AMPSNativeCarouselView> mViewRef;
        
        public CarouselHandler(AMPSNativeCarouselView view) {
            // The main looper means cycle messages, and the ad requests they trigger, run on the
            // UI thread.
            super(Looper.getMainLooper());
            mViewRef = new WeakReference<>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            AMPSNativeCarouselView view = mViewRef.get();
            if (view == null) return;
            
            if (msg.what == MSG_CAROUSEL_CYCLE) {
                if (view.mIsStopped) return;
                view.requestNextCarouselAd();
            }
        }
    }
}
