/*
 * Wraps an integer ValueAnimator and forwards its update and lifecycle callbacks to empty hooks,
 * so a subclass reacts to animation events by overriding onUpdate, onStarted, onEnded, onCancelled
 * or onRepeated. The constructor builds and times the animator and registers the listeners once.
 * start and pause act only when the running state allows it, and setRepeat changes how many times
 * and in which direction the animator plays.
 */
package biz.dalrilor.adn.ads;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * ValueAnimator 的封装类
 */
public class ValueAnimatorWrapper {
    public final ValueAnimator animator;

    public ValueAnimatorWrapper(int start, int end, long duration) {
        animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        // Each call to setupListeners adds another update listener and lifecycle listener, so
        // calling it again would deliver every event to the hooks twice.
        setupListeners();
    }

    public final void setupListeners() {
        animator.addUpdateListener(this::onUpdate);

        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onStarted(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onEnded(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onCancelled(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                onRepeated(animation);
            }
        });
    }

    // 提供额外的方法如 pause, start 等...
    public void pause() {
        // Pause only affects a running animator; on a stopped one the call does nothing.
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void start() {
        // A paused animator resumes where it stopped; otherwise skipped while running, so repeated
        // calls do not restart the animation from its first value.
        if (animator != null && animator.isPaused()) {
            animator.resume();
        } else if (animator != null && !animator.isRunning()) {
            animator.start();
        }
    }

    // 提供事件处理的钩子
    public void onUpdate(ValueAnimator animation) {
        // 实现或在子类中重写
    }

    public void onStarted(Animator animation) {
        // 实现或在子类中重写
    }

    public void onEnded(Animator animation) {
        // 实现或在子类中重写
    }

    public void onCancelled(Animator animation) {
        // 实现或在子类中重写
    }

    public void onRepeated(Animator animation) {
        // 实现或在子类中重写
    }

    // 添加设置重复次数和模式的方法
    public void setRepeat(int repeatCount, int repeatMode) {
        if (animator != null) {
            // repeatCount counts extra plays after the first, so 2 plays three times; repeatMode
            // takes ValueAnimator.RESTART or ValueAnimator.REVERSE.
            animator.setRepeatCount(repeatCount);
            animator.setRepeatMode(repeatMode);
        }
    }
}
