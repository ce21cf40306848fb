/*
 * Runs resource-cache work on one process-wide fixed pool of six threads. The holder singleton
 * owns the executor; callers reach it through getInstance and hand runnables to
 * executeResourceCacheTask, which queues them while all six threads are busy.
 */
package xyz.calretra.common.v2.thread.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ErrorReporter;

/**
 * 基础线程池
 * 功能：可以用于缓存于特征缓存处理任务
 */
public final class CommonThreadPool {

    private final int BASIC_CORE_SIZE = 6;

    private final ExecutorService mCacheExecutor;

    public static class InstanceHolder {
        private static CommonThreadPool instance = new CommonThreadPool();

        private InstanceHolder() {}
    }

    private CommonThreadPool() {
        mCacheExecutor = Executors.newFixedThreadPool(BASIC_CORE_SIZE);
        // reject any instance other than the holder's singleton
        if (InstanceHolder.instance != null) {
            ErrorReporter.report("Singleton ...");
            throw null;
        }
    }

    public static CommonThreadPool getInstance() {
        return CommonThreadPool.InstanceHolder.instance;
    }

    /**
     * 缓存任务线程池（缓存队列）
     */
    public void executeResourceCacheTask(Runnable runnable) {
        mCacheExecutor.execute(runnable);
    }
}
