/*
 * Runs on the main thread once a TaskListFetcher's latch is released, and turns the fetcher's two
 * result lists into one DotReporter call. With no failures the reporter gets onSuccess with the
 * success list. With no successes it gets onFailure. With a mix, both lists are logged and
 * onSuccess still receives the successes. Nothing is reported if the waiter's context is null.
 */
package com.drabevia.sdk.mduisdk.util;

/**
 * 类描述：结果分发和回调
 */

class ResultDispatcher implements Runnable {
    final TaskWaiter waiter;

    public ResultDispatcher(TaskWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        // 检查 Context 是否为空
        if (waiter.context == null) {
            return;
        }
        // When both lists are empty this first branch wins, so onSuccess receives an empty list.
        if (TaskListFetcher.getFailureResults(waiter.fetcher).isEmpty()) {
            AppLogger.debug(TaskListFetcher.getClassName(waiter.fetcher), "所有接口调用成功: " + TaskListFetcher.getSuccessResults(waiter.fetcher));
            waiter.reporter.onSuccess(TaskListFetcher.getSuccessResults(waiter.fetcher));
        } else if (TaskListFetcher.getSuccessResults(waiter.fetcher).isEmpty()) {
            AppLogger.error(TaskListFetcher.getClassName(waiter.fetcher), "全部接口调用失败 : " + TaskListFetcher.getFailureResults(waiter.fetcher));
            waiter.reporter.onFailure("接口调用失败");
        } else {
            //部分接口调用失败
            AppLogger.error(TaskListFetcher.getClassName(waiter.fetcher), "部分接口调用失败 - 成功: " + TaskListFetcher.getSuccessResults(waiter.fetcher) + ", 失败: " + TaskListFetcher.getFailureResults(waiter.fetcher));
            waiter.reporter.onSuccess(TaskListFetcher.getSuccessResults(waiter.fetcher));
        }
    }
}
