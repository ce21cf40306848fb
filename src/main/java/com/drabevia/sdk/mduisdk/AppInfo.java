package com.drabevia.sdk.mduisdk;

/** The CPA task whose app is being downloaded or opened (see AppInfoProvider). */
public class AppInfo {
    private String taskId = "";
    private String taskName = "";
    private String packageName = "";
    private String taskSourceTb = "";
    private String submitData = "";
    private int statusCode;

    public AppInfo() {
    }

    public AppInfo(String taskId, String taskName, String packageName, String taskSourceTb, String submitData) {
        this.taskId = taskId;
        this.taskName = taskName;
        this.packageName = packageName;
        this.taskSourceTb = taskSourceTb;
        this.submitData = submitData;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTaskSourceTb() {
        return taskSourceTb;
    }

    public String getSubmitData() {
        return submitData;
    }

    /** 0 not started, 1 downloading or opened, 2 installed. */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
