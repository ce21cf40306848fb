/*
 * Moves the timeout from the Timer thread onto a handler. When the inherited timer fires,
 * onScheduleTimeout posts SCHEDULE_TIMEOUT_MSG, and TimeoutHandler answers by calling
 * handleMessageExecute and then cancelCountDown. Cancelling removes any still-queued message
 * before stopping the timer, so a cancelled task does not run its handler work.
 */
package xyz.calretra.common.v2.thread.timer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import xyz.calretra.common.v2.handle.WeakReferenceHandler;

/**
 * handler计时器
 * 功能：
 * 1、基础handler定时器能力
 */
public abstract class IHandlerTimeoutTask extends ICommonTimeoutTask {

    /**
     * Values are in milliseconds: 5000 and 10000.
     */
    public static final int TIMEOUT_REQUEST_AD_DEFAULT = 1000 * 5;
    public static final int TIMEOUT_INIT_CONFIG = 1000 * 10;

    public static final int SCHEDULE_TIMEOUT_MSG = 1001;

    private final Handler mTaskHandler;

    @Override
    public void cancelCountDown() {
        if(mTaskHandler != null && mTaskHandler.hasMessages(SCHEDULE_TIMEOUT_MSG)){
            mTaskHandler.removeMessages(SCHEDULE_TIMEOUT_MSG);
        }
        super.cancelCountDown();
    }

    @Override
    public void onScheduleTimeout() {
        mTaskHandler.sendEmptyMessage(SCHEDULE_TIMEOUT_MSG);
    }


    public IHandlerTimeoutTask(Context context, long timeoutMillion) {
        super(timeoutMillion);
        mTaskHandler = new TimeoutHandler(context,this);
    }

    public abstract void handleMessageExecute();

    public static class TimeoutHandler extends WeakReferenceHandler {

        private final IHandlerTimeoutTask task;

        private TimeoutHandler(Context context,IHandlerTimeoutTask task) {
            super(context);
            this.task = task;
        }


        @Override
        public  void scopeHandleMessage(Message msg) {
            if(msg != null && msg.what == SCHEDULE_TIMEOUT_MSG){
                if(task != null){
                    task.handleMessageExecute();
                    // Stops the timer after the work has run, leaving the task ready for another
                    // startCountDown.
                    task.cancelCountDown();
                }
            }
        }
    }
}
