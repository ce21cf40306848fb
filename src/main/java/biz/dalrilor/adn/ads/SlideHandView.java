/*
 * Draws a looping slide-up hint: a hand bitmap moves from the bottom of the view to the top over
 * 1400 ms while a side strip stretches up behind it. When a run ends, the strip is hidden, the
 * hand is hidden 150 ms later, and a delayed main-thread message starts the next run 500 ms after
 * the end. Attaching to a window starts the loop if the view is visible. Detaching calls release,
 * which clears pending messages, cancels the animator and sets released, so no further run is
 * scheduled. The view's size comes only from the two scaled bitmaps.
 */
package biz.dalrilor.adn.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import biz.dalrilor.adn.R;

public class SlideHandView extends View {
    public Bitmap handBitmap;
    public Bitmap sideBgBitmap;
    public Paint handPaint;
    public Paint sideBgPaint;
    /**
     * Reused for both bitmaps in every onDraw so no rect is allocated per frame.
     */
    public RectF drawRect = new RectF();
    public float handX = 0;
    public float sideBgWidth = 0;
    public float sideBgX = 0;
    public float sideBgY = 0;
    /**
     * Current top of the hand in pixels, written by the animator; it runs from the measured height
     * minus the hand height down to 0.
     */
    public float slideY;
    public ValueAnimator slideAnimator = null;
    /**
     * Set by release and checked when a run ends, so a detached view schedules no further run.
     */
    public boolean released = false;
    public Handler handler;
    public float slidePadding = 0;

    public SlideHandView(Context context) {
        this(context, null);
    }

    public SlideHandView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
        handler = createSlideHandler();
    }

    // 延迟消息触发下一轮滑动动画
    private Handler createSlideHandler() {
        return new Handler(Looper.getMainLooper(), msg -> {
            startAnimation();
            return false;
        });
    }

    public final void initResources(Context context) {
        setWillNotDraw(false);
        handBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.stl_bsyad_plg_icon_slide_hand);
        // The hand is scaled to 35x35 dp and the strip to 28x55 dp; onMeasure derives the view
        // size from these scaled bitmaps.
        handBitmap = Bitmap.createScaledBitmap(handBitmap, (int) DensityUtil.dpToPx(35), (int) DensityUtil.dpToPx(35), true);

        sideBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.stl_bsyad_plg_icon_side_bg);
        sideBgBitmap = Bitmap.createScaledBitmap(sideBgBitmap, (int) DensityUtil.dpToPx(28), (int) DensityUtil.dpToPx(55), true);

        handPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sideBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The hand sits 10 dp from the left edge, over part of the 28 dp wide strip drawn from
        // x=0.
        handX = DensityUtil.dpToPx(10);
        sideBgWidth = DensityUtil.dpToPx(28);
        slidePadding = DensityUtil.dpToPx(2);
    }

    public void release(){
        try {
            if(handler != null){
                handler.removeCallbacksAndMessages(null);
            }
            handler = null;
            // Only a started, running animator is cancelled; setting it to null afterwards lets a
            // later startAnimation build a new one.
            if(slideAnimator != null && slideAnimator.isStarted() && slideAnimator.isRunning()){
                slideAnimator.cancel();
            }
            slideAnimator = null;
            released = true;
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        released = false;
        if (handler == null) {
            handler = createSlideHandler();
        }
        // Deferred to a later main-thread turn so that startAnimation uses the measured height for
        // the start position.
        post(new Runnable() {
            @Override
            public void run() {
                if (getVisibility() == VISIBLE) {
                    startAnimation();
                }
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            drawRect.setEmpty();
            // The strip's bottom stays fixed at the hand's start position, and its top follows
            // slideY plus the padding, so the strip grows upward as the hand rises. With a 90 dp
            // tall view and a 35 dp hand, the bottom is at 55 dp.
            float bitmapHeight = getMeasuredHeight() - handBitmap.getHeight();
            drawRect.set(0, slideY + slidePadding, sideBgWidth, bitmapHeight);
            canvas.drawBitmap(sideBgBitmap, null, drawRect, sideBgPaint);

            drawRect.setEmpty();
            drawRect.set(handX, slideY, handX + handBitmap.getWidth(), slideY + handBitmap.getHeight());
            canvas.drawBitmap(handBitmap, null, drawRect, handPaint);
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is half the strip plus the hand, and height is the strip plus the hand; the
        // parent's measure specs are ignored. With the scaled sizes this gives 14+35 = 49 dp wide
        // and 55+35 = 90 dp tall.
        setMeasuredDimension((int) (sideBgBitmap.getWidth() / 2f + handBitmap.getWidth()),
                (int) (sideBgBitmap.getHeight() + handBitmap.getHeight()));
    }

    public void startAnimation() {
        try {
            // A running animator means a run is in progress, so a call from attach or from the
            // handler does not start a parallel animation.
            if (slideAnimator != null && slideAnimator.isRunning()) {
                return;
            }
            float startY = getMeasuredHeight() - handBitmap.getHeight();
            // Both alphas are reset because the end of the previous run hid the strip and the
            // hand.
            sideBgPaint.setAlpha(255);
            handPaint.setAlpha(255);
            slideAnimator = ValueAnimator.ofFloat(startY, 0f);
            slideAnimator.setDuration(1400);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    slideY = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        // After release, the strip is not hidden and no next run is scheduled.
                        if (released) {
                            return;
                        }
                        sideBgPaint.setAlpha(0);
                        invalidate();
                        Handler localHandler  = handler;
                        Message msg = Message.obtain();
                        msg.what = 100;
                        if(localHandler != null){
                            // This message reaches the constructor's callback 500 ms later and
                            // starts the next run, while the runnable below hides the hand at 150
                            // ms, so the hand stays hidden for the rest of the gap.
                            localHandler.sendMessageDelayed(msg, 500);
                            localHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(handPaint != null){
                                            handPaint.setAlpha(0);
                                            invalidate();
                                        }
                                    } catch (Throwable e) {
                                        Logger.logError(e);
                                    }
                                }
                            }, 150);
                        }
                    } catch (Throwable e) {
                        Logger.logError(e);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                }
            });
            slideAnimator.start();
        } catch (Throwable e) {
            Logger.logError(e);
        }
    }
}
