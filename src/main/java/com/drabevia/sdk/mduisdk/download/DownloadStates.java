/*
 * Sorts DownloadState values into overlapping groups that decide what a download may do next.
 * FAILED is both active and restartable, and INSTALL_CANCELED and INSTALL_FAILED are both done and
 * restartable. INSTALLING and INSTALLED belong to no group, and a null state makes every predicate
 * return false.
 */
package com.drabevia.sdk.mduisdk.download;

/** 下载状态分类。 */
public final class DownloadStates {

    /** 是否属于一次进行中的下载（下载中/暂停/失败，未完成也未安装）。 */
    public static boolean isActive(DownloadState s) {
        return s == DownloadState.DOWNLOADING
                || s == DownloadState.PAUSED
                || s == DownloadState.FAILED;
    }

    public static boolean isPaused(DownloadState s) {
        return s == DownloadState.PAUSED;
    }

    /** 是否为终态之一（已完成/安装取消/安装失败）。 */
    public static boolean isDone(DownloadState s) {
        return s == DownloadState.DOWNLOADED
                || s == DownloadState.INSTALL_CANCELED
                || s == DownloadState.INSTALL_FAILED;
    }

    public static boolean isDownloading(DownloadState s) {
        return s == DownloadState.DOWNLOADING;
    }

    /** 是否允许重新下载（空闲/失败/安装取消/安装失败）。 */
    public static boolean isRestartable(DownloadState s) {
        return s == DownloadState.IDLE
                || s == DownloadState.FAILED
                || s == DownloadState.INSTALL_CANCELED
                || s == DownloadState.INSTALL_FAILED;
    }
}
