package com.drabevia.sdk.mduisdk;

/**
 * App下载监听接口
 * 用于监听应用下载过程中的各种状态变化
 */
public interface AppDownloadListener {
    
    /**
     * 下载开始时回调
     * @param url 下载的应用URL
     */
    void onDownloadStart(String url);
    
    /**
     * 下载进度更新时回调
     * @param url 下载的应用URL
     * @param progress 下载进度
     */
    void onProgressUpdate(String url, int progress);
    
    /**
     * 下载状态变化时回调
     * @param url 下载的应用URL
     * @param status 状态
     * @param progress 当前进度
     */
    void onDownloadStateChange(String url, String status, int progress);
    
    /**
     * 下载成功时回调
     * @param url 下载的应用URL
     */
    void onDownloadSuccess(String url);
    
    /**
     * 下载失败时回调
     * @param url 下载的应用URL
     */
    void onDownloadFail(String url);
    
    /**
     * 下载失败时回调(带错误信息)
     * @param url 下载的应用URL
     * @param error 错误信息
     */
    void onDownloadFail(String url, String error);
}
