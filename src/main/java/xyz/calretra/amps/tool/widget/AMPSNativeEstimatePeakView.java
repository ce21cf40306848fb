/*
 * Cycles ads from the estimate-peak cache into this container every 5 seconds while enough of the
 * view is visible. One self-rescheduling main-thread message drives the loop. On each tick it
 * takes the first native ad from the cached adapter, routes its events to the caller's listener
 * and to upload logs, renders it, and on success replaces the container's children. Scroll,
 * view-visibility and attach/detach events start or stop that message, using isViewInScreen and
 * isFirstShow to tell transitions apart. Detaching pauses the loop but leaves the view able to
 * start again when it is re-attached.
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

import java.util.List;

import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener;
import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdapter;
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo;
import xyz.calretra.amps.base.AMPSBaseAdapter;
import xyz.calretra.amps.control.cache.AMPSCacheController;
import xyz.calretra.amps.model.cache.AMPSAdSourceCacheInfo;
import xyz.calretra.amps.tool.estimatepeak.EstimatePeakAdShowManager;
import xyz.calretra.amps.tool.util.AMPSViewVisibilityUtil;

public class AMPSNativeEstimatePeakView extends FrameLayout {

    // 轮播单次间隔时间
    private static final long CAROUSEL_TIME = 5000L;

    /**
     * What identifies a loop tick; startLoop checks for it, so at most one tick is queued.
     */
    private static final int CODE_CAROUSEL = 1001;
    /**
     * Both branches that test this flag end in startLoop, which already skips when a tick is
     * queued, so the flag only records that a start has happened.
     */
    private boolean isFirstShow = true;

    // 广告位ID
    private final String spaceId;
    private final AMPSNativeAdExpressListener mOriginListener;

    /**
     * 自定义view
     * @param context 上下文环境
     * @param spaceId 广告位ID
     * @param listener 广告回调
     */
    public AMPSNativeEstimatePeakView(Context context, String spaceId, AMPSNativeAdExpressListener listener) {
        super(context);
        mOriginListener = listener;
        this.spaceId = spaceId;

        // Edge-triggered: the loop starts only when the view goes from out of screen to visible
        // enough, and stops only on the reverse; scroll ticks that keep the same state change
        // nothing.
        this.listener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isViewVisibleEnough()){
                    if (!isViewInScreen) {
                        if (isFirstShow) {
                            isFirstShow = false;
                            startLoop();
                        } else {
                            if (!handler.hasMessages(CODE_CAROUSEL)) {
                                startLoop();
                            }
                        }
                    }
                    isViewInScreen = true;
                } else {
                    if (isViewInScreen) {
                        stopLoop();
                    }
                    isViewInScreen = false;
                }
            }
        };
    }


    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // Deferred so the visible area is measured after this visibility change is processed,
            // since VISIBLE alone doesn't mean the view is on screen.
            post(() -> {
                boolean isEnough = isViewVisibleEnough();
                if (isEnough) {
                    if (isFirstShow) {
                        isFirstShow = false;
                        startLoop();
                    } else {
                        if (!handler.hasMessages(CODE_CAROUSEL)) {
                            startLoop();
                        }
                    }
                } else {
                    // Too little area after becoming VISIBLE stops the loop and marks the view out
                    // of screen, so the scroll listener restarts it on the next reveal.
                    stopLoop();
                    isViewInScreen = false;
                }
            });
        } else {
            stopLoop();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Window visibility doesn't affect the loop; only view visibility, scrolling and attach
        // state do.
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Starts true, so before the attach check runs, a scroll while visible isn't treated as an
     * arrival; the posted attach check then sets the real state.
     */
    private boolean isViewInScreen = true;

    private final Rect mVisibleRect = new Rect();

    public boolean isViewVisibleEnough() {
        return AMPSViewVisibilityUtil.isViewVisibleEnough(this, mVisibleRect);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(() -> {
            if (isViewVisibleEnough()) {
                isFirstShow = false;
                isViewInScreen = true;
                // 开始轮播
                startLoop();
            } else {
                isViewInScreen = false;
            }
        });
        // Added on every attach and removed on detach, so re-attaching the same view resumes
        // scroll tracking.
        getViewTreeObserver().addOnScrollChangedListener(listener);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach only pauses: the pending tick and the scroll listener are removed, but the
        // current child view stays, so a later attach can start cycling again.
        stopLoop();
        getViewTreeObserver().removeOnScrollChangedListener(listener);
    }

    private final ViewTreeObserver.OnScrollChangedListener listener;

    /**
     * Each tick shows an ad and then queues the next one 5000 ms later, so the loop runs until
     * stopLoop removes the pending tick; the first ad appears one interval after startLoop, not
     * immediately.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CODE_CAROUSEL) {
                isFirstShow = false;
                showNextAd();
                handler.sendEmptyMessageDelayed(CODE_CAROUSEL, CAROUSEL_TIME);
            }
        }
    };


    /**
     * Calling this while a tick is queued doesn't shorten or reset the current wait.
     */
    private void startLoop() {
        if (!handler.hasMessages(CODE_CAROUSEL)) {
            handler.sendEmptyMessageDelayed(CODE_CAROUSEL, CAROUSEL_TIME);
        }
    }


    public void stopLoop() {
        if (handler.hasMessages(CODE_CAROUSEL)) {
            handler.removeMessages(CODE_CAROUSEL);
        }
    }


    /**
     * If a tick fires while too little of the view is visible, nothing is shown, but the handler
     * still queues the next tick.
     */
    private void showNextAd() {
        if (isViewVisibleEnough()) {
            // Looks up the shared estimate-peak cache by this view's spaceId; the other arguments
            // are fixed.
            AMPSAdSourceCacheInfo peakCacheAdModel = AMPSCacheController.getInstance().getEstimatePeakCache().getAdSourceCacheInfo("7", 0, spaceId, "1");
            if (peakCacheAdModel != null) {
                AMPSBaseAdapter baseAdapter = peakCacheAdModel.getBaseAdapter();
                if (baseAdapter != null) {
                    if (baseAdapter instanceof AMPSNativeAdapter) {
                        List<AMPSNativeAdExpressInfo> nativeListInfo = ((AMPSNativeAdapter) baseAdapter).getNativeListInfo();
                        if (nativeListInfo != null && !nativeListInfo.isEmpty()) {
                            // Each tick uses only the first ad in the adapter's list.
                            AMPSNativeAdExpressInfo nativeAdExpressInfo = nativeListInfo.get(0);
                            // Routes this ad's events both to the show manager's logs and, for
                            // clicks and closes, to mOriginListener, with the close reported
                            // against this container.
                            nativeAdExpressInfo.setAMPSNativeAdExpressListener(new AMPSNativeAdExpressListener() {
                                @Override
                                public void onAdClicked() {
                                    if (mOriginListener != null) {
                                        mOriginListener.onAdClicked();
                                    }
                                    EstimatePeakAdShowManager.getInstance().uploadClickLog(peakCacheAdModel, spaceId, "7");
                                }

                                @Override
                                public void onAdClosed(View view) {
                                    if (mOriginListener != null) {
                                        mOriginListener.onAdClosed(AMPSNativeEstimatePeakView.this);
                                    }
                                    EstimatePeakAdShowManager.getInstance().uploadDismissLog(peakCacheAdModel, spaceId, "7");
                                }

                                // Shows are logged but not forwarded to mOriginListener.
                                @Override
                                public void onAdShow() {
                                    EstimatePeakAdShowManager.getInstance().uploadShowLog(peakCacheAdModel, spaceId, "7");
                                }

                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    EstimatePeakAdShowManager.getInstance().uploadNativeRenderFailedLog(peakCacheAdModel, spaceId, "7", "" + code, msg);
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    EstimatePeakAdShowManager.getInstance().uploadNativeRenderSuccessLog(peakCacheAdModel, spaceId, "7");
                                    // The rendered view replaces the previous child, so one ad
                                    // view is shown at a time; the previous ad object isn't
                                    // destroyed here.
                                    removeAllViews();
                                    addView(view);
                                }
                            });
                            nativeAdExpressInfo.render();
                            // The render log is sent as soon as render() is called, whether
                            // success or failure follows.
                            EstimatePeakAdShowManager.getInstance().uploadNativeRenderLog(peakCacheAdModel, spaceId, "7");
                        }
                    } else {
                        // A cached entry whose adapter isn't native is released from the cache
                        // instead of shown, while a native adapter with an empty list is left in
                        // place.
                        AMPSCacheController.getInstance().getEstimatePeakCache().destroyCacheInfoAdapter(peakCacheAdModel);
                    }
                }
            }
        }
    }
}
