package com.drabevia.sdk.mduisdk;

import android.content.Context;

import com.drabevia.sdk.mduisdk.util.AppLogger;
import com.drabevia.sdk.mduisdk.util.TrackingManager;

/**
 * Reports a step of a CPA task to the server (e.g. its app downloaded): the task's step "code" is finished.
 */
public class SubmitTask implements Runnable {
    private final Context context;
    private final String taskId;
    private final String code;
    private final String submitData;
    private final String pkg;

    public SubmitTask(Context context, String taskId, String code, String submitData, String pkg) {
        this.context = context;
        this.taskId = taskId;
        this.code = code;
        this.submitData = submitData;
        this.pkg = pkg;
    }

    @Override
    public void run() {
        int id;
        try {
            id = Integer.parseInt(taskId);
        } catch (NumberFormatException e) {
            AppLogger.error("SubmitTask", "not a task id: " + taskId);
            return;
        }
        TrackingManager.finishTaskStep(context, id, code, new CommonCallBack() {
            @Override
            public void onSuccess(String response) {
                AppLogger.info("SubmitTask", code + " of task " + taskId + " (" + pkg + ", " + submitData + "): " + response);
            }

            @Override
            public void onFailure(String error) {
                AppLogger.error("SubmitTask", code + " of task " + taskId + " failed: " + error);
            }
        });
    }
}
