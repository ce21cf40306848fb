/*
 * A self-contained carousel that shows one child at a time and slides to the next. Children join
 * through addItemView, and the first one triggers a deferred prepare that emits VIDEO_PREPARED.
 * Switching can come from a tap (showNext/switchTo) or from the main-thread WeakHandler, which
 * gets message 1001 every intervalMs and calls switchToNext. Each slide runs two 500 ms
 * translationX animators. The incoming animator's end commits currentIndex and, while autoplay is
 * on, queues the next 1001. A separate optional PauseAbleCountDown reports progress in 1000 ms
 * steps to registered listeners, and visibility and focus changes stop or start both.
 */
package biz.dalrilor.adn.ads;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import biz.dalrilor.adn.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import xyz.calretra.common.v2.thread.timer.cd.PauseAbleCountDown;

/**
 * 将子视图轮播
 */

public class AutoSwitchView extends BaseElementView implements PlayableElement, VideoEventSource {
    /**
     * View-tag key under which each child keeps its running slide animator, so cancelAnimation can
     * find and end it later.
     */
    public static final int ANIMATOR_TAG_ID = R.id.scope_stl_animator_tag;
    public final List<View> views = new ArrayList<>();
    public int currentIndex = 0;
    /**
     * Delay between automatic switches. The default is 3000 ms, and applyAdConfig replaces it only
     * with a positive configured interval.
     */
    public long intervalMs = 3 * 1000;

    public final long animDurationMs = 500;
    public boolean autoPlaying = false;
    /**
     * Stays null until setVideoCountDown is called, and every countdown call checks for null
     * first.
     */
    public PauseAbleCountDown countDown;
    public final VideoEventInfo eventDispatcher;
    /**
     * Reaches this view only through a weak reference, so queued switch messages hold no strong
     * reference to it.
     */
    public final WeakHandler handler = new WeakHandler(new WeakReference<>(this));
    /**
     * Progress reported with VIDEO_PROCESS. It grows by 1000 per tick and returns to 0 when the
     * countdown finishes or is cancelled.
     */
    public int progressMs = 0;

    public AutoSwitchView(Context context) {
        super(context);
        eventDispatcher = new VideoEventInfo();
        initView();
    }


    /**
     * Runs on the main looper, so switchToNext always touches views on the UI thread.
     */
    public static class WeakHandler extends Handler {
        public final WeakReference<AutoSwitchView> owner;

        public WeakHandler(WeakReference<AutoSwitchView> owner) {
            super(Looper.getMainLooper());
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AutoSwitchView view = owner.get();

            // If the view has been collected or holds no children, every pending message is
            // dropped, which ends the automatic loop.
            if (view == null || view.views.isEmpty()) {
                removeCallbacksAndMessages(null);

                return;
            }

            if (msg.what == 1001) {
                view.switchToNext();
            }
        }
    }

    /**
     * Posted once, when the first child arrives. It shows child 0 after layout and reports
     * VIDEO_PREPARED with value 0.
     */
    private void onPrepared() {
        currentIndex = 0;

        layoutAll();

        eventDispatcher.dispatch(VideoListener.VideoEvent.VIDEO_PREPARED,this,0);
    }

    public final void initView() {

        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        setChildrenDrawingCacheEnabled(true);

        // A tap moves forward one item and restarts the interval timer.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
    }

    /**
     * Null and already-added views are ignored. Each child fills this view and starts invisible
     * until layoutAll makes the current one visible.
     */
    @Override
    public synchronized void addItemView(View v) {
        if (v == null) {
            return;
        }

        if (views.contains(v)) {
            return;
        }
        v.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        v.setDrawingCacheEnabled(true);
        v.setVisibility(INVISIBLE);
        views.add(v);
        addView(v);

        // Only the first child triggers preparation. It is posted so it runs after this view has a
        // size, because layoutAll does nothing at size 0.
        if (views.size() == 1) {
            post(this::onPrepared);
        }
    }

    @Override
    public void showNext() {
        // Wraps to the start: with 3 children and currentIndex 2, indexNext becomes 3, which is
        // then set to 0.
        int indexNext = currentIndex + 1;
        indexNext = indexNext >= views.size() ? 0 : indexNext;

        switchTo(indexNext);

        // Queues a 1001 message intervalMs later whether or not autoplay was on.
        scheduleNext();
    }

    private void switchLater(int index) {
        switchTo(index);
    }

    /**
     * Out-of-range or same-as-current indexes do nothing. Before this view has a size, the call is
     * re-posted and retried.
     */
    public void switchTo(int indexNext) {
        if (views.isEmpty() || indexNext < 0 || indexNext >= views.size()) {
            return;
        }

        if (currentIndex == indexNext) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            post(() -> switchLater(indexNext));
            return;
        }

        /**
         * 暂停计时
         */
        final boolean wasAutoPlaying = autoPlaying;
        // Ends any slide in progress, removes pending 1001 messages and snaps the children to the
        // current layout before a new slide starts.
        stopPlayback();

        View current = getCurrentView();
        View next = views.get(indexNext);

        if (current == null || next == null) {
            return;
        }

        layoutView(next);

        // Both views move left by one width. With width 1080, current goes 0 → -1080 while next
        // goes 1080 → 0.
        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(current, "translationX", 0, -getWidth());
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(next, "translationX", getWidth(), 0);

        bindAnimator(animatorOut, current);
        bindAnimator(animatorIn, next);

        // Only the incoming animator commits the new index. cancelAnimation uses end(), so a slide
        // that is cut short still reaches onAnimationEnd.
        animatorIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentIndex = indexNext;
                layoutAll();

                clearAnimatorTag(current);
                clearAnimatorTag(next);

                if (wasAutoPlaying) {
                    startPlayback();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorOut.start();
        animatorIn.start();
    }

    private void startAutoPlay() {
        autoPlaying = true;

        scheduleNext();
    }

    /**
     * The countdown is resumed or started first, even when there are too few children to autoplay.
     * Autoplay needs at least two children and is skipped if it is already running.
     */
    @Override
    public synchronized void startPlayback() {
        resumeCountDown();

        if (views.size() < 2 || autoPlaying) {
            return;
        }

        // With no size yet, startAutoPlay is posted. It sets the flag and schedules without
        // checking the size again.
        if (getWidth() == 0 || getHeight() == 0) {
            post(this::startAutoPlay);
            return;
        }

        autoPlaying = true;
        scheduleNext();
    }

    @Override
    public synchronized void stopPlayback() {
        // This runs while autoPlaying still holds its old value, so it is skipped when autoplay
        // was on. The pause call at the end of this method covers that case.
        pauseCountDown();

        autoPlaying = false;

        handler.removeMessages(1001);

        // Ending each child's animator fires its end listeners before layoutAll resets the
        // positions.
        for (View childView : views) {
            cancelAnimation(childView);
        }

        layoutAll();

        if (countDown != null) {
            countDown.pause();
        }
    }

    /**
     * Empties the child list and removes all children. After reattaching, children must be added
     * again through addItemView.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        autoPlaying = false;

        handler.removeCallbacksAndMessages(null);

        for (View view : views) {
            cancelAnimation(view);
            clearAnimatorTag(view);
        }

        setDrawingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);

        views.clear();

        removeAllViews();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Posting layoutAll after measure reapplies positions and visibility once a real size is
        // known.
        if (views.size() > 0) {
            post(this::layoutAll);
        }
    }

    @Override
    public void dispatchEvent(VideoListener event) {
        if (eventDispatcher != null) {
            eventDispatcher.addListener(event);
        }
    }

    @Override
    public void setVideoCountDown(long countDownMs) {
        // A non-positive length falls back to 30000 ms, with a tick every 1000 ms. The countdown
        // is only built here, and resumeCountDown starts it. After three ticks, progressMs is
        // 3000.
        countDown = new PauseAbleCountDown(countDownMs <= 0 ? 30000 : countDownMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                progressMs += 1000;

                eventDispatcher.dispatch(VideoListener.VideoEvent.VIDEO_PROCESS,AutoSwitchView.this,progressMs);
            }

            @Override
            public void onFinish() {
                progressMs = 0;
            }

            @Override
            public void onCancel() {
                progressMs = 0;
            }
        };
    }

    private View getCurrentView() {
        if (views.isEmpty() || currentIndex < 0 || currentIndex >= views.size()) {
            return null;
        }

        return views.get(currentIndex);
    }

    /**
     * Requires children and a non-zero size. It ends animations, clears translations and makes
     * only currentIndex visible.
     */
    public final void layoutAll() {
        if (views.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }

        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);

            if (view != null) {
                cancelAnimation(view);
                clearAnimatorTag(view);

                view.setTranslationX(0);
                view.setVisibility(i == currentIndex ? VISIBLE : INVISIBLE);
                view.invalidate();
            }

        }

        invalidate();
    }

    /**
     * Places the incoming view one width to the right and makes it visible. A view not yet
     * measured is measured at exactly this view's size and laid out at 0,0, so the slide has
     * content to draw. Measure or layout exceptions are swallowed.
     */
    public final void layoutView(View next) {
        if (next != null && getWidth() != 0 && getHeight() != 0) {
            cancelAnimation(next);

            next.setTranslationX(getWidth());
            next.setVisibility(VISIBLE);

            if (next.getMeasuredWidth() <= 0 || next.getMeasuredHeight() <= 0) {
                try {
                    next.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
                    next.layout(0, 0, next.getMeasuredWidth(), next.getMeasuredHeight());
                } catch (Exception ignored) {
                }
            }

            next.invalidate();
        }
    }

    public final void cancelAnimation(View view) {
        if (view == null) {
            return;
        }

        Object tag = view.getTag(ANIMATOR_TAG_ID);

        if (tag instanceof ValueAnimator) {
            ValueAnimator switchingAnimator = (ValueAnimator) tag;

            if (switchingAnimator.isRunning()) {
                // end() jumps to the final value and fires the end listener, so the index commit
                // still happens.
                switchingAnimator.end();
            }
        }
    }


    /**
     * 切换到下一个视图
     */
    public final void switchToNext() {
        if (views.size() < 2) {
            return;
        }

        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }

        // With 4 children and currentIndex 3, (3 + 1) % 4 gives 0.
        final int indexNext = (currentIndex + 1) % views.size();
        final View current = getCurrentView();
        final View next = views.get(indexNext);

        if (current == null || next == null) {
            return;
        }

        layoutView(next);

        ObjectAnimator animatorOut = ObjectAnimator.ofFloat(current, "translationX", 0, -getWidth());
        ObjectAnimator animatorIn = ObjectAnimator.ofFloat(next, "translationX", getWidth(), 0);

        bindAnimator(animatorOut, current);
        bindAnimator(animatorIn, next);

        animatorIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentIndex = indexNext;

                layoutAll();
                clearAnimatorTag(current);
                clearAnimatorTag(next);

                // The chain continues only while autoPlaying stays true. stopPlayback clears it
                // and breaks the loop.
                if (autoPlaying) {
                    scheduleNext();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorOut.start();
        animatorIn.start();
    }

    public final void bindAnimator(ObjectAnimator animator, View current) {
        if (animator == null || current == null) {
            return;
        }

        animator.setDuration(animDurationMs);
        animator.setTarget(current);

        current.setTag(ANIMATOR_TAG_ID, animator);
    }

    public final void clearAnimatorTag(View view) {
        if (view == null) {
            return;
        }

        view.setTag(ANIMATOR_TAG_ID, null);
    }

    /**
     * 未在自动轮播时暂停倒计时
     */
    public void pauseCountDown() {
        // Skipped while autoplay is on.
        if (autoPlaying) {
            return;
        }

        if (countDown != null) {
            countDown.pause();
        }
    }

    /**
     * 在已有的基础上继续，不重置
     */
    public void resumeCountDown() {
        // Continues from where the countdown paused if it has started, and starts it fresh
        // otherwise.
        if (countDown != null) {
            if (countDown.isStarted()) {
                countDown.resume();
            } else {
                countDown.start();
            }
        }
    }

    @Override
    public void setExpressRoot(ExpressRootView root) {
        super.setExpressRoot(root);
        // Registers with the root as a PlayableElement so the root can drive its playback.
        ExpressRootView.Binder.register(root, (PlayableElement) this);
    }

    @Override
    public void applyTo(ExpressView.Builder wrapper) {
        wrapper.setAttributes(attributes.get());
    }

    @Override
    public void applyAdConfig(ElementConfig config) {
        super.applyAdConfig(config);

        // A missing animation config or a non-positive interval keeps the current intervalMs.
        if (config.getAnimation() != null) {
            if (config.getAnimation().getInterval() > 0) {
                intervalMs = config.getAnimation().getInterval();
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

        super.onVisibilityChanged(visible);

        // Runs on every visibility change, whichever value is passed. It pauses listeners and
        // stops the carousel.
        eventDispatcher.onPause();

        stopPlayback();
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);

        // Runs on every focus change, whichever value is passed. It resumes listeners and starts
        // playback.
        eventDispatcher.onResume();

        startPlayback();
    }

    public final void scheduleNext() {
        // Removing first keeps at most one pending 1001 message, so repeated calls never double
        // the switch rate.
        handler.removeMessages(1001);
        handler.sendEmptyMessageDelayed(1001, intervalMs);
    }
}
