/*
 * Draws a repeating highlight over the view's bounds: either a circle that grows and fades, or a
 * slanted band that sweeps from left to right. startEffect posts dispatchEffect to run later on
 * the main thread, and dispatchEffect picks one animation from effectType. Each animation writes
 * radius and alpha on every frame and invalidates, and onDraw turns those two fields into a shape.
 * When an animation ends and repeat is set, a MSG_NEXT message calls dispatchEffect again one
 * second later, so the rounds continue until the detached flag stops them.
 */
package biz.dalrilor.adn.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import java.util.Random;

/**
 * 水波纹效果
 */
public class RippleEffectView extends View {

    /**
     * These constants are not final, and dispatchEffect and onDraw switch on the literals 0 and 1,
     * so changing them here changes nothing in the drawing.
     */
    public static int TYPE_CIRCLE = 0; // 正圆水波特效

    public static int TYPE_SWEEP = 1; // 扫光特效

    public final int MSG_NEXT = 100; // 下一轮特效消息

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 画笔

    public int rippleColor = Color.WHITE; // 水波纹颜色

    public float strokeWidth = 4; // 画笔宽度，用于绘制圆形

    public ValueAnimator animator = null; // 属性动画

    public boolean detached = false; // 是否销毁

    public float alpha = 0.0f; // 透明度

    public float radius = 0; // 半径

    public Path path = new Path(); // 路径

    /**
     * Only 0 and 1 do anything; with any other value, dispatchEffect starts no animation and
     * onDraw draws nothing.
     */
    public int effectType = TYPE_CIRCLE; // 水波纹特效类型，0：正圆水波，1：扫光

    /**
     * The band is one rippleWidth wide, and its top edge sits 1.5 rippleWidth to the right of its
     * bottom edge, which gives the slant.
     */
    public float rippleWidth = DensityUtil.dpToPx(getContext(), 10); // 水波纹宽度，主要是扫光特效有用到

    public float mOffset = 0; // 偏移量

    public boolean repeat = true; // 是否重复

    /**
     * This handler supplies the one-second pause between rounds; returning false leaves the
     * message to the Handler's default handleMessage, which is empty.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The check drops any MSG_NEXT that was already queued before the view was detached.
            if (!detached) {
                switch (msg.what) {
                    case MSG_NEXT: {
                        dispatchEffect();
                    }
                    break;
                    default:
                        break;
                }
            }
            return false;
        }
    });


    public RippleEffectView(Context context) {
        super(context);
        applyPaint();
    }

    // 画笔通用属性
    public final void applyPaint() {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(rippleColor);
    }

    /**
     * 效果类型随机一下
     */
    public void randomizeEffectType() {
        Random random = new Random();
        // An even or odd draw from 0 to 99 gives each type a 50 percent chance.
        effectType = (random.nextInt(100) % 2) == 0 ? TYPE_CIRCLE : TYPE_SWEEP;
    }

    public void startEffect() {
        Logger.log("effect view start mEffectType=" + effectType + ", repeat=" + repeat);
        post(new Runnable() {
            @Override
            public void run() {
                dispatchEffect();
            }
        });
    }

    public final void dispatchEffect() {
        try {
            if (detached) {
                return;
            }
            switch (effectType) {
                case 0: {
                    startCircleAnimation();
                }
                break;
                case 1: {
                    startSweepAnimation();
                }
                break;
                default:
                    break;
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    // 开始正圆水波特效动画
    public final void startCircleAnimation() {
        cancelAnimation();
        // The radius runs from 0 to the view height, so at the end the circle is twice as tall as
        // the view and is clipped by it.
        final float target = getMeasuredHeight();
        animator = ValueAnimator.ofFloat(0.0f, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    radius = (float) animation.getAnimatedValue();
                    // Opacity falls linearly from 1 to 0; for example, with a height of 100 and a
                    // value of 25, alpha is 0.75.
                    alpha = (target - (float) animation.getAnimatedValue()) / target;
                    invalidate();
                } catch (Throwable t) {
                    Logger.log(t);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    if (repeat) {
                        // After the 800 ms run, this delay starts a new round about every 1.8
                        // seconds.
                        handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
                    }
                } catch (Throwable t) {
                    Logger.log(t);
                }
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    // 扫光特效
    public final void startSweepAnimation() {
        cancelAnimation();
        // Adding rippleWidth lets the band leave the view fully; with a width of 300 and
        // rippleWidth of 30, the offset goes from -30, bottom edge just off the left side, to 300
        // at the right edge.
        final float target = getMeasuredWidth() + rippleWidth;
        animator = ValueAnimator.ofFloat(0.0f, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    radius = (float) animation.getAnimatedValue();
                    alpha = (target - (float) animation.getAnimatedValue()) / target;
                    invalidate();
                } catch (Throwable t) {
                    Logger.log(t);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    if (repeat) {
                        handler.sendEmptyMessageDelayed(MSG_NEXT, 1000);
                    }
                } catch (Throwable t) {
                    Logger.log(t);
                }
            }
        });
        animator.setDuration(500);
        // The sweep starts slowly and speeds up across the view.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }


    /**
     * ValueAnimator.cancel also calls onAnimationEnd, so cancelling a running animation while
     * repeat is true queues another MSG_NEXT; any pending MSG_NEXT is removed right after.
     */
    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        handler.removeMessages(MSG_NEXT);
        // Setting radius to zero makes onDraw draw nothing until the next animation frame sets it
        // again.
        radius = 0;
        alpha = 0;
    }

    public int getRippleColor() {
        return rippleColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            detached = true;
            cancelAnimation();
            // This must come after cancelAnimation, because the cancel can queue a new MSG_NEXT
            // through onAnimationEnd, and removing messages here clears it.
            handler.removeMessages(MSG_NEXT);
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // A radius of zero means no animation has started yet, or one was just reset.
            if (radius == 0) {
                return;
            }
            switch (effectType) {
                case 0: {
                    // This maps alpha from 0 to 1 onto paint alpha from 0 to 255; for example,
                    // 0.75 gives 191.
                    paint.setAlpha((int) (alpha * 255));
                    canvas.drawCircle(getMeasuredWidth() / 2.0f, getMeasuredHeight() / 2.0f, radius, paint);
                }
                break;
                case 1: {
                    path.reset();
                    mOffset = radius - rippleWidth;
                    // The sweep always uses a fixed alpha of about 30 percent (76 of 255) and
                    // ignores the animated alpha field.
                    paint.setAlpha(76);
                    path.moveTo(mOffset, getMeasuredHeight());
                    path.lineTo(mOffset + rippleWidth, getMeasuredHeight());
                    // The points go bottom-left, bottom-right, top-right, top-left, which makes a
                    // parallelogram leaning to the right.
                    path.lineTo(mOffset + (rippleWidth * 2.5f), 0);
                    path.lineTo(mOffset + (rippleWidth * 1.5f), 0);
                    path.close();
                    canvas.drawPath(path, paint);
                }
                break;
                default:
                    break;
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setRippleColor(int color) {
        rippleColor = color;
        // Updating the paint at once means the new color is used from the next frame on.
        paint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }
}
