/*
 * Builds IBaseThreadPool objects for the shared IAbstractManager base. createNewImpl makes a fresh
 * ScopeThreadPool on every call, while getSingleInstance ignores the key and returns the base's
 * global instance for the context. The manager itself is a holder-based singleton with the same
 * construction guard as CommonThreadPool.
 */
package xyz.calretra.common.v2.thread.pool;

import android.content.Context;

import unnamed.ErrorReporter;

import xyz.calretra.common.v2.singleton.IAbstractManager;

/**
 * 线程池创建工厂类
 * 功能：
 * 1、可以用于创建自定义线程池的工厂类
 */
public class ScopeThreadPoolManager extends IAbstractManager<IBaseThreadPool> {

    public static class InstanceHolder {
        private static ScopeThreadPoolManager instance = new ScopeThreadPoolManager();

        private InstanceHolder() {}
    }

    private ScopeThreadPoolManager() {
        // reject any instance other than the holder's singleton
        if (InstanceHolder.instance != null) {
            ErrorReporter.report("Singleton ...");
            throw null;
        }
    }

    public static ScopeThreadPoolManager getInstance() {
        return ScopeThreadPoolManager.InstanceHolder.instance;
    }

    @Override
    public IBaseThreadPool createNewImpl(Context context, String key) {
        // Context and key are unused, so every call returns a distinct pool.
        return new ScopeThreadPool();
    }

    @Override
    public IBaseThreadPool getSingleInstance(Context context, String key) {
        return getGlobalInstance(context);
    }
}
