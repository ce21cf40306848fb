/*
 * Counts down with a fixed-interval onTick and a single onFinish when time runs out, and can be
 * paused, resumed and cancelled. All scheduling runs through one Handler on the main looper that
 * posts a single message type. start sets the stop time and posts the first message; each handled
 * message computes the time left and either finishes or reposts itself. Paused time is added to
 * the deadline rather than moving it, and every state change and callback runs while holding the
 * instance lock.
 */
package xyz.calretra.common.v2.thread.timer.cd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 可以暂停的倒计时
 * 功能：
 * 1、线程安全，可以暂停以及继续
 */
public abstract class PauseAbleCountDown {

    /**
     * Total duration of the countdown in millis.
     */
    private final long mMillisInFuture;

    /**
     * The interval in millis that the user receives callbacks
     */
    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    /**
     * Total milliseconds spent paused since start, added to mStopTimeInFuture when the time left
     * is computed.
     */
    private long mPauseInterval;

    /**
     * Elapsed-realtime moment of the latest pause, which resume uses to measure how long that
     * pause lasted.
     */
    private long mLastPauseTime;

    private boolean mPaused = false;

    private boolean mCancelled = false;

    /**
     * boolean representing if the timer was started
     */
    private boolean mStarted = false;

    /**
     * @param millisInFuture The number of millis in the future from the call to {@link #start()}
     *                       until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
     */
    public PauseAbleCountDown(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onCancel();
    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * Cancel the countdown.
     */
    public synchronized final void cancel() {
        mCancelled = true;
        mStarted = false;
        mHandler.removeMessages(MSG);
        onCancel();
    }

    public final boolean isStarted() {
        return mStarted;
    }

    public synchronized final void pause() {
        if (mStarted && !mPaused) {
            mPaused = true;
            // The pending message goes, so the one that resume sends is the only tick chain.
            mHandler.removeMessages(MSG);
            mLastPauseTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized final void resume() {
        if (mPaused) {
            mPaused = false;
            // Example: a pause at 3000 ms followed by a resume at 5000 ms adds 2000 ms and pushes
            // the deadline back by that amount. The message posted next restarts the tick chain at
            // once.
            mPauseInterval += SystemClock.elapsedRealtime() - mLastPauseTime;
            mHandler.sendMessage(mHandler.obtainMessage(MSG));
        }
    }

    /**
     * Start the countdown.
     */
    public synchronized final PauseAbleCountDown start() {
        if (mStarted) {
            return this;
        }
        mPauseInterval = 0L;
        mCancelled = false;
        mPaused = false;
        mStarted = true;
        // A zero or negative duration finishes immediately and synchronously inside start, without
        // any tick.
        if (mMillisInFuture <= 0) {
            mStarted = false;
            onFinish();
            return this;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    private static final int MSG = 1;

    // handles counting down
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            synchronized (PauseAbleCountDown.this) {
                if (mCancelled) {
                    return;
                }

                if (mPaused) {
                    return;
                }

                // Example: started at 0 for 10000 ms with 2000 ms spent paused, at 6000 ms this
                // gives 10000 + 2000 - 6000 = 6000.
                long millisLeft = mStopTimeInFuture + mPauseInterval - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    mStarted = false;
                    mPauseInterval = 0L;
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;

                    if (millisLeft < mCountdownInterval) {
                        // Near the end, the next message is aimed at the deadline itself, so
                        // onFinish is not delayed by a full interval.
                        delay = millisLeft - lastTickDuration;

                        if (delay < 0)
                            delay = 0;
                    } else {
                        delay = mCountdownInterval - lastTickDuration;

                        // special case: user's onTick took more than interval to
                        // complete, skip to next interval
                        while (delay < 0) {
                            delay += mCountdownInterval;
                        }
                    }

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}
