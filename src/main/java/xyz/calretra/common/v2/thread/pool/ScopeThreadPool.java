package xyz.calretra.common.v2.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** IBaseThreadPool on one cached pool for requests and local work and one scheduler for delays. */
public class ScopeThreadPool implements IBaseThreadPool {
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    @Override
    public void executeRequestAsyncTask(Runnable task) {
        workers.execute(task);
    }

    @Override
    public void executeLocalAsyncTask(Runnable task) {
        workers.execute(task);
    }

    @Override
    public void executeBasicAsyncTask(Runnable task) {
        workers.execute(task);
    }

    @Override
    public ScheduledFuture<?> scheduleDelayTask(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(task, delay, unit);
    }

    @Override
    public ScheduledFuture<?> scheduleAsyncTask(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(task, delay, unit);
    }
}
