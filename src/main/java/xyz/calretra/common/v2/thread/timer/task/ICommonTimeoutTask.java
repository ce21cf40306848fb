/*
 * Fires onScheduleTimeout once after a fixed delay using java.util.Timer. startCountDown arms the
 * inner InnerTimerTask, which throws away any previous Timer and creates a new Timer and TimerTask
 * each time it schedules, because a cancelled Timer cannot take new tasks. cancelCountDown stops
 * both. The callback runs on the Timer's own background thread.
 */
package xyz.calretra.common.v2.thread.timer.task;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 时间计时器
 * 功能：
 * 1、基础任务定时器能力
 */
public abstract class ICommonTimeoutTask {

    protected final long mTimeoutMillion;
    private final InnerTimerTask mTimer;

    public ICommonTimeoutTask(long timeoutMillion) {
        mTimeoutMillion = timeoutMillion;
        this.mTimer = new InnerTimerTask();
    }

    public void cancelCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void startCountDown() {
        if (mTimer != null) {
            mTimer.schedule(mTimeoutMillion);
        }
    }

    public abstract void onScheduleTimeout();


    public final class InnerTimerTask implements IBaseTimerTask {

        private TimerTask mTask;
        private Timer mTimer;


        private InnerTimerTask(){

        }


        /**
         * Cancelling first means rescheduling never leaves an earlier timer still running
         * alongside the new one.
         */
        private void resetTimer(){
            cancel();
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    onScheduleTimeout();
                }
            };
        }

        @Override
        public synchronized void cancel(){
            if(mTask != null){
                mTask.cancel();
            }

            if(mTimer != null){
                mTimer.cancel();
                // purge removes the cancelled task from the queue; the fields are then nulled so a
                // repeated cancel does nothing.
                mTimer.purge();
            }

            mTimer = null;
            mTask = null;
        }

        @Override
        public void schedule(long delay,long period){
            resetTimer();

            if (mTimer != null) {
                mTimer.schedule(mTask, delay, period);
            }
        }

        @Override
        public void schedule(long delay){

            resetTimer();

            if (mTimer != null) {
                mTimer.schedule(mTask, delay);
            }
        }
    }
}
