package xyz.calretra.common.v2.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One scope's threads: a cached pool for basic work, one for requests, a single thread for local
 * work (so it runs in order) and a scheduler for delayed work.
 */
public class ScopeThreadPool implements IBaseThreadPool {
    private final ExecutorService basic = Executors.newCachedThreadPool();
    private final ExecutorService request = Executors.newCachedThreadPool();
    private final ExecutorService local = Executors.newSingleThreadExecutor();
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);

    @Override
    public void executeBasicAsyncTask(Runnable task) {
        basic.execute(task);
    }

    @Override
    public void executeRequestAsyncTask(Runnable task) {
        request.execute(task);
    }

    @Override
    public void executeLocalAsyncTask(Runnable task) {
        local.execute(task);
    }

    @Override
    public ScheduledFuture<?> scheduleDelayTask(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(task, delay, unit);
    }

    @Override
    public void scheduleAsyncTask(Runnable task, long delay, TimeUnit unit) {
        scheduler.schedule(() -> basic.execute(task), delay, unit);
    }
}
