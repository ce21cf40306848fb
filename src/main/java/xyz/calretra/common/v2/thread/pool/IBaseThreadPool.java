package xyz.calretra.common.v2.thread.pool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs the SDKs' background work: requests, local work and delayed tasks. */
public interface IBaseThreadPool {
    void executeRequestAsyncTask(Runnable task);

    void executeLocalAsyncTask(Runnable task);

    void executeBasicAsyncTask(Runnable task);

    ScheduledFuture<?> scheduleDelayTask(Runnable task, long delay, TimeUnit unit);

    ScheduledFuture<?> scheduleAsyncTask(Runnable task, long delay, TimeUnit unit);
}
