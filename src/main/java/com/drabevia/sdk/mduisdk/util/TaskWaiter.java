/*
 * Blocks on its fetcher's latch on a background thread, then posts a ResultDispatcher to the main
 * looper. If the wait is interrupted it only logs an error, and the reporter is never called.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drabevia.sdk.mduisdk.DotReporter;

/**
 * 类描述：接口结果等待和处理的逻辑
 */

class TaskWaiter implements Runnable {
    final TaskListFetcher fetcher;
    final Context context;
    final DotReporter reporter;

    public TaskWaiter(TaskListFetcher fetcher, Context context, DotReporter reporter) {
        this.fetcher = fetcher;
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void run() {
        try {
            //等待所有接口返回
            TaskListFetcher.getLatch(fetcher).await();
            //在主线程处理结果
            new Handler(Looper.getMainLooper()).post(new ResultDispatcher(this));
        } catch (InterruptedException e) {
            e.printStackTrace();
            AppLogger.error(TaskListFetcher.getClassName(fetcher), "等待接口返回时异常");
        }
    }
}
