package xyz.calretra.common.v2.thread.pool;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background work, by kind: basic work, network requests, local (disk) work, and work
 * after a delay.
 */
public interface IBaseThreadPool {
    void executeBasicAsyncTask(Runnable task);

    void executeRequestAsyncTask(Runnable task);

    void executeLocalAsyncTask(Runnable task);

    ScheduledFuture<?> scheduleDelayTask(Runnable task, long delay, TimeUnit unit);

    void scheduleAsyncTask(Runnable task, long delay, TimeUnit unit);
}
