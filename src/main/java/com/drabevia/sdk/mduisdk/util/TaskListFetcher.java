/*
 * Issues a task-list request through TrackingManager. Each callback adds its text to a success or
 * failure list under that list's lock and then counts down a CountDownLatch. A TaskWaiter thread
 * waits on the latch and posts a ResultDispatcher to the main thread, which reads the lists
 * through the static accessors and calls the DotReporter. The lists are never cleared, so a second
 * fetchAll on the same instance keeps the first call's entries.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;

import com.drabevia.sdk.mduisdk.CommonCallBack;
import com.drabevia.sdk.mduisdk.DotReporter;
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 类描述：聚合多个任务列表接口的调用与处理
 */
public class TaskListFetcher {
    /**
     * Prefix added to each stored result, so an entry reads "getTaskList" followed directly by the
     * response or error text.
     */
    public static String taskListKey = "getTaskList";
    public static String subTypeTaskListKey = "getSubTypeTaskList";
    public static String adListAsyncKey = "getAdListAsync";

    //定义一个CountDownLatch类，用于同步多个接口的调用
    private CountDownLatch latch;
    //定义一个成功和一个失败的列表用于存储接口调用结果
    private List<String> successResults = new ArrayList<>();
    private List<String> failureResults = new ArrayList<>();
    private String className = TaskListFetcher.class.getName().toString();

    //定义一个方法，用于发起多个接口调用，并等待所有接口返回后处理结果
    public void fetchAll(Context context, String parentTaskCode, boolean supportHtmlTask, final DotReporter reporter) {
        //初始化CountDownLatch，参数为需要调用的接口个数
        latch = new CountDownLatch(1);

        // "dataOpen" selects the token-based task-list call and any other entryType selects the
        // type-list call. Both branches store their results under taskListKey.
        if (ApiRequestBuilder.entryType.equals("dataOpen")) {
            TrackingManager.fetchTaskListWithToken(context, new CommonCallBack() {
                @Override
                public void onFailure(String msg) {
                    synchronized (failureResults) {
                        failureResults.add(taskListKey + msg);
                    }
                    // countDown comes after the list add, so the waiter sees the entry once await
                    // returns.
                    latch.countDown();
                }

                @Override
                public void onSuccess(String response) {
                    AppLogger.info("getTaskList", "onSuccess===" + response);
                    synchronized (successResults) {
                        successResults.add(taskListKey + response);
                    }
                    latch.countDown();
                }
            });
        } else {
            TrackingManager.fetchTypeList(context, new CommonCallBack() {
                @Override
                public void onFailure(String msg) {
                    synchronized (failureResults) {
                        failureResults.add(taskListKey + msg);
                    }
                    latch.countDown();
                }

                @Override
                public void onSuccess(String response) {
                    AppLogger.info("getListByType", "onSuccess===" + response);
                    synchronized (successResults) {
                        successResults.add(taskListKey + response);
                    }
                    latch.countDown();
                }
            });
        }
        //启动一个线程，用于等待所有接口返回后处理结果
        new Thread(new TaskWaiter(this, context, reporter)).start();
    }
    /**
     * Same as fetchAll with supportHtmlTask set to false.
     */
    public void fetchAllDefault(Context context, String parentTaskCode, final DotReporter reporter) {
        fetchAll(context, parentTaskCode, false, reporter);
    }

    /**
     * These static accessors let the package-private TaskWaiter and ResultDispatcher read the
     * private state. The lists are returned as raw types without copying.
     */
    public static List getSuccessResults(TaskListFetcher fetcher) {
        return fetcher.successResults;
    }

    public static CountDownLatch getLatch(TaskListFetcher fetcher) {
        return fetcher.latch;
    }

    public static List getFailureResults(TaskListFetcher fetcher) {
        return fetcher.failureResults;
    }

    public static String getClassName(TaskListFetcher fetcher) {
        return fetcher.className;
    }
}
