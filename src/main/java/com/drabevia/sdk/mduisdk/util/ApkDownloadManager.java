/*
 * Downloads one APK at a time over HTTP into the app's external Download folder, keeps a state and
 * percent per package, and starts installation once the finished file passes validation.
 * download() picks one of three paths for a package: install a valid file already on disk, toggle
 * pause/resume of a URL already queued, or launch a background task. That task follows up to two
 * redirects, reads the content length, preallocates the file and starts a single DownloadThread at
 * the stored byte offset. The worker writes reads of up to 1 KB at that offset with a Range
 * request and blocks on a shared lock while its URL flag is "3". pause, resume, cancel and
 * cancelAll steer it through those flags, the per-package state map and a generation counter it
 * checks after every read. Shared fields such as currentUrl, currentPkg and downloadingUrls
 * describe the active download and are cleared on completion and on reported failures.
 */
package com.drabevia.sdk.mduisdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.AppDownloadListener;
import com.drabevia.sdk.mduisdk.AppInfo;
import com.drabevia.sdk.mduisdk.AppInfoProvider;
import com.drabevia.sdk.mduisdk.PrefKeys;
import com.drabevia.sdk.mduisdk.SubmitTask;
import com.drabevia.sdk.mduisdk.TaskExecutor;
import com.drabevia.sdk.mduisdk.ad.RtbAdInfo;
import com.drabevia.sdk.mduisdk.ad.RtbTrackHelper;
import com.drabevia.sdk.mduisdk.download.ChangeDetector;
import com.drabevia.sdk.mduisdk.download.DownloadError;
import com.drabevia.sdk.mduisdk.download.DownloadState;
import com.drabevia.sdk.mduisdk.download.DownloadStates;
import com.drabevia.sdk.mduisdk.download.InstallTracker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * ApkDownloadManager.java
 * Function: APK download management
 */
public class ApkDownloadManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile ApkDownloadManager instance;
    protected Context context;
    private AppDownloadListener listener;

    /**
     * 最大线程
     */
    private static final int MAX_THREADS = 1;

    /**
     * 下载文件数据总长度
     */
    private int contentLength;

    /**
     * 当前下载文件数据的进度
     */
    private volatile int currentLength;

    /**
     * 若当前没有存在的线程了， 就重新初始化
     */
    private Thread[] threads;

    /**
     * 当前下载的url链接
     */
    private volatile String currentUrl = "";

    /**
     * 当前下载的包名
     */
    private volatile String currentPkg = "";

    /**
     * 已入队/正在排队下载的 URL 队列
     */
    private List<String> downloadingUrls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * 活动的下载线程数
     */
    private volatile int activeThreads;

    /**
     * 包名 -> 下载连接
     */
    private Map<String, HttpURLConnection> connections = new ConcurrentHashMap<String, HttpURLConnection>();

    /**
     * 文件存储位置
     */
    public String filePath;

    /**
     * 主线程 Handler，用于回调下载成功
     */
    private Handler mainHandler;

    /**
     * Receives messages with arg1 4 for download errors; what is the HTTP code, or -1 with obj set
     * to the package name.
     */
    private Handler callbackHandler;//外部设置的 Handler，接收下载错误消息

    /**
     * 暂停/继续所作用的 url
     */
    private volatile String pendingUrl = "";

    /**
     * 包名 -> 下载状态
     */
    private final Map<String, DownloadState> states = new ConcurrentHashMap<String, DownloadState>();
    /**
     * 包名 -> 进度百分比（供 getProgress 查询）
     */
    private final Map<String, Integer> progresses = new ConcurrentHashMap<String, Integer>();
    /**
     * 包名 -> 下载 URL 映射（cancel 时定址用）
     */
    private final Map<String, String> urlByPkg = new ConcurrentHashMap<String, String>();
    /**
     * 包名 -> apk 文件路径（删除文件时定址用）
     */
    private final Map<String, String> pathByPkg = new ConcurrentHashMap<String, String>();

    /**
     * Returns null until download() has resolved a path for this package.
     */
    public String getFilePath(String pkg) {
        return pathByPkg.get(pkg);
    }

    /**
     * 下载代次（cancel/cancelAll 通过 ++ 使旧线程失效）
     */
    private final AtomicInteger generation = new AtomicInteger(0);

    /**
     * url -> 线程标志（"2" 下载中，"3" 暂停）
     */
    private Map<String, String> threadFlags = new ConcurrentHashMap<String, String>();

    // 进度持久化
    private PrefsStore progressStore;

    /**
     * 置线程标志为下载中，并唤醒等待中的下载线程
     */
    public void startThread() {
        if (threads != null) {
            AppLogger.info("PdownLoadApkManager", "onStart:" + pendingUrl);
            synchronized (3 + "") {
                threadFlags.put(pendingUrl, "2");
                (3 + "").notifyAll();
            }
        }
    }

    /**
     * Worker that streams the byte range from startOffset onward into the preallocated file and
     * settles the outcome: install on success, FAILED with an error label on failure, or a silent
     * exit when it has been cancelled or superseded.
     */
    public class DownloadThread extends Thread {
        /**
         * 当前下载文件数据进度的百分比
         */
        private int percent = 0;
        /**
         * 响应码
         */
        private int responseCode;
        /**
         * 当前线程的开始位置
         */
        private int startOffset;
        /**
         * 当前线程已写到的位置
         */
        private int bytesWritten;
        /**
         * 文件最大长度
         */
        private int endOffset;
        private String url;
        private String filePath;
        /**
         * 下载代次，用于判断本线程是否已失效
         */
        private final int generation;

        /**
         * endOffset is the full content length, so bytesWritten counts the absolute file position
         * and can be compared with it directly.
         */
        private DownloadThread(int stateIndex, int startOffset, int endOffset, String url, String filePath,
                int generation) {
            super();
            this.startOffset = startOffset;
            this.bytesWritten = startOffset;
            this.endOffset = endOffset;
            this.url = url;
            this.filePath = filePath;
            this.generation = generation;
            // Counted at construction, not at start(); the normal exit paths decrement it again.
            activeThreads++;
            // Marks the URL as downloading so the pause check in the read loop does not block
            // straight away.
            threadFlags.put(url, "2");
        }

        @Override
        public void run() {
            // Captured once because cancel() and a new download() overwrite currentPkg while this
            // thread is still running.
            final String pkg = currentPkg; // 锁定本线程包名
            BufferedInputStream is = null;
            RandomAccessFile file = null;
            HttpURLConnection conn = null;
            try {

                URL loadUrl = new URL(url);
                AppLogger.info("PdownLoadApkManager", "loadUrl:" + url);
                AppLogger.info("PdownLoadApkManager", "filePath:" + filePath);
                AppLogger.info("PdownLoadApkManager", "endPosition:" + endOffset);

                conn = (HttpURLConnection) loadUrl.openConnection();
                // Registered by package so cancel() and cancelAll() can disconnect it and break a
                // blocked read.
                connections.put(pkg, conn);
                conn.setRequestMethod("GET");
                // The range end is padded by 10%; with start 400 and end 1000 the header is
                // "bytes=400-1100", and the server serves only up to the real last byte.
                conn.setRequestProperty("Range", "bytes=" + startOffset + "-" + (int) (endOffset * 1.1));
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("Content-type", "text/html");
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("contentType", "utf-8");
                responseCode = conn.getResponseCode();
                AppLogger.info("PdownLoadApkManager", "conn.getResponseCode():" + responseCode);
                // 206 answers the range request and 200 is a full response; any other code goes to
                // the failure branch below.
                if (responseCode == 200 || responseCode == 206) {
                    is = new BufferedInputStream(conn.getInputStream());
                    file = new RandomAccessFile(filePath, "rw");
                    // The file already has its full length from the start-up task, so seeking to
                    // the resume offset leaves earlier bytes in place.
                    file.seek(startOffset);

                    byte[] buffer = new byte[1024];
                    int output = -1;
                    // Read once; progress callbacks go out only while the active package equals
                    // this selected package.
                    String selectPackage = AppInfoProvider.getCurrent().getPackageName();
                    int p = -1;
                    // Each read first checks the generation, because cancel, cancelAll and a newer
                    // start all increment it and this thread must then stop without writing.
                    while (-1 != (output = is.read(buffer))) {
                        // 代次已变（已取消或被取代），立即退出，不写文件不回调
                        if (generation != ApkDownloadManager.this.generation.get()) {
                            AppLogger.info("PdownLoadApkManager", "下载线程代次失效退出 pkg=" + pkg + " myGen=" + generation);
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                            try {
                                file.close();
                            } catch (Exception e) {
                            }
                            activeThreads--;
                            return;
                        }
                        file.write(buffer, 0, output); // 接着写断点的小文件（1k）
                        bytesWritten += output;
                        currentLength = bytesWritten;
                        // With 512000 of 1024000 bytes written, percent is 50.
                        percent = (int) (100.0 * bytesWritten / endOffset);
                        // p starts at -1, so the first read always reports; after that a callback
                        // fires only when the whole percent rises.
                        if (p < percent) {
                            if (listener != null && currentPkg.equals(selectPackage)) {
                                listener.onProgressUpdate(selectPackage, percent);
                            }

                            progresses.put(pkg, percent);
                            // Keeps PAUSED if pause() ran between reads, so a progress tick does
                            // not flip the state back to DOWNLOADING.
                            applyState(pkg, ApkDownloadManager.this.getState(pkg) == DownloadState.PAUSED ? DownloadState.PAUSED : DownloadState.DOWNLOADING);

                        }
                        p = (int) (100.0 * bytesWritten / endOffset);
                        // All sites lock on the literal "3", a compile-time constant that Java
                        // interns, so this thread, startThread, cancel and cancelAll share one
                        // monitor.
                        synchronized (3 + "") {
                            if (threadFlags.get(url).equals("3")) {//"3"是暂停
                                // The byte offset is saved under the URL key, the same key the
                                // start-up task reads as its start position; wait() then returns
                                // after a notifyAll from startThread, cancel or cancelAll.
                                progressStore.putInt(url, currentLength);
                                (3 + "").wait();
                            }
                        }

                        // 状态已 IDLE（已取消），关闭流后退出
                        if (ApkDownloadManager.this.getState(pkg) == DownloadState.IDLE) {
                            AppLogger.info("PdownLoadApkManager", "下载已取消，线程退出 pkg=" + pkg);
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                            try {
                                file.close();
                            } catch (Exception e) {
                            }
                            return;
                        }
                    }
                    // With endOffset 1000 and 1000 bytes written the data counts as complete; the
                    // APK must also pass validation before it is installed.
                    boolean dataCompleted = bytesWritten >= endOffset; // 终检：累计写入量覆盖整个请求区间
                    if (dataCompleted && AppUtil.isApkValid(filePath, context)) {
                        AppInfo appInfo = AppInfoProvider.getCurrent();
                        // Install, reporting and the success callback run only when the currently
                        // selected app is still this package; the cleanup below runs either way.
                        if (appInfo != null && appInfo.getPackageName().equals(currentPkg)) {
                            adDot(currentPkg, url, "DOWNLOAD_COMPLETE");
                            progresses.put(pkg, 100);
                            applyState(pkg, DownloadState.DOWNLOADED);
                            dotEvent(pkg, "sdkAppDownSuc");
                            adDot(currentPkg, url, "INSTALL_START");
                            dotEvent(currentPkg, "sdkAppInstall");
                            // The install tracker is started before installApk so the install
                            // start is recorded first.
                            InstallTracker.begin(currentPkg);
                            InstallTracker.reportStart(currentPkg);
                            AppUtil.installApk(context, filePath);
                            TaskExecutor.execute(new SubmitTask(context, AppInfoProvider.getCurrent().getTaskId() + "",
                                    PrefKeys.DOWNLOAD_SUCCESS_CODE, AppInfoProvider.getCurrent().getSubmitData(),
                                    AppInfoProvider.getCurrent().getPackageName()));
                            AppLogger.info("PdownLoadApkManager", "submit code 下载成功" + PrefKeys.DOWNLOAD_SUCCESS_CODE);
                            if (listener != null && currentPkg.equals(AppInfoProvider.getCurrent().getPackageName())) {

                                // Posted to the main looper so the listener can update the UI
                                // directly.
                                mainHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // 此处进行ui更新操作
                                        listener.onDownloadSuccess(pkg);
                                    }
                                });

                            }
                        }
                        // Clearing the current URL, the queue entry and the package lets the next
                        // download() call for any package take the fresh-start branch.
                        currentUrl = "";
                        downloadingUrls.remove(url);
                        connections.remove(pkg);
                        currentPkg = "";
                        AppLogger.error("PdownLoadApkManager", "is.close():");
                        is.close();
                        file.close();
                    } else {
                        AppLogger.error("PdownLoadApkManager", "下载终检失败 pkg=" + pkg + " dataComplete=" + dataCompleted + " written=" + bytesWritten + " expect=" + endOffset);
                        // 已取消或被取代（代次变或状态已 IDLE），静默退出不上报失败
                        if (generation != ApkDownloadManager.this.generation.get() || ApkDownloadManager.this.getState(pkg) == DownloadState.IDLE) {
                            AppLogger.info("PdownLoadApkManager", "终检失败但已取消/被取代，静默退出 pkg=" + pkg);
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                            try {
                                file.close();
                            } catch (Exception e) {
                            }
                        } else {
                            //下载失败
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                            try {
                                file.close();
                            } catch (Exception e) {
                            }
                            // 删除不完整的文件，避免下次误用
                            try {
                                File badFile = new File(filePath);
                                if (badFile.exists()) badFile.delete();
                                // The saved offset is dropped together with the file, so the next
                                // attempt restarts from byte 0.
                                progressStore.remove(url);
                            } catch (Exception e) {
                            }
                            try {
                                conn.disconnect();
                            } catch (Exception e) {
                            }
                            connections.remove(pkg);//如果下载失败需要删除当前的连接对象
                            // CORRUPT covers both a short transfer and a file that failed APK
                            // validation.
                            DownloadError err = DownloadError.CORRUPT;
                            applyState(pkg, DownloadState.FAILED);
                            dotEventWithError(pkg, "sdkAppDownError", err);
                            if (listener != null) {
                                listener.onDownloadFail(pkg, err.getLabel());
                            }

                            currentUrl = "";
                            downloadingUrls.remove(url);
                            currentPkg = "";
                        }
                    }

                } else {
                    // Failure for a response code other than 200 or 206: the preallocated file is
                    // deleted and the error is derived from the network state and that code.
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                    }
                    try {
                        File badFile = new File(filePath);
                        if (badFile.exists()) badFile.delete();
                    } catch (Exception e) {
                    }
                    connections.remove(pkg);
                    DownloadError err = DownloadError.fromResponse(AppUtil.getNetworkState(context), responseCode, true);
                    // 状态为 IDLE（已取消）时不上报失败
                    if (ApkDownloadManager.this.getState(pkg) != DownloadState.IDLE) {
                        applyState(pkg, DownloadState.FAILED);
                        dotEventWithError(pkg, "sdkAppDownError", err);
                        if (listener != null) {
                            listener.onDownloadFail(pkg, err.getLabel());
                        }
                    }
                    currentUrl = "";
                    downloadingUrls.remove(url);
                    currentPkg = "";
                }

                // Only the paths that fall through to here decrement the counter.
                activeThreads--;

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (is != null) is.close();
                } catch (Exception ignored) {
                }
                try {
                    if (file != null) file.close();
                } catch (Exception ignored) {
                }
                try {
                    if (conn != null) conn.disconnect();
                } catch (Exception ignored) {
                }
                AppLogger.info("PdownLoadApkManager", "Exception222:" + e.getMessage());
                currentUrl = "";
                downloadingUrls.remove(url);
                connections.remove(pkg);
                currentPkg = "";
                // 代次已变或状态为 IDLE（已取消）时静默退出，不覆写状态、不删除、不上报失败
                if (generation != ApkDownloadManager.this.generation.get() || ApkDownloadManager.this.getState(pkg) == DownloadState.IDLE) {
                    AppLogger.info("PdownLoadApkManager", "取消后线程异常，忽略失败上报 pkg=" + pkg);
                    return;
                }
                // 删掉本线程写了一半的部分文件
                if (generation == ApkDownloadManager.this.generation.get() && ApkDownloadManager.this.getState(pkg) != DownloadState.IDLE) {
                    try {
                        File badFile = new File(filePath);
                        if (badFile.exists()) badFile.delete();
                        progressStore.remove(url);
                    } catch (Exception ignored) {
                    }
                }
                // responseCode keeps its initial 0 when the exception came before a response was
                // received.
                DownloadError err = DownloadError.fromResponse(AppUtil.getNetworkState(context), responseCode, true);
                applyState(pkg, DownloadState.FAILED);
                dotEventWithError(pkg, "sdkAppDownError", err);
                if (listener != null) {
                    listener.onDownloadFail(pkg, err.getLabel());
                }

            }
        }

    }

    /**
     * 取消指定包的下载：清进度、置 IDLE 并抬升代次使旧线程失效，断开连接，
     * 唤醒并等待下载线程退出，清理断点进度和文件。
     */
    public void cancel(String pkg) {
        // Only active states can be cancelled; any other state is logged and ignored.
        if (!DownloadStates.isActive(getState(pkg))) {
            AppLogger.info("PdownLoadApkManager", "appDownCancel 忽略, state=" + getState(pkg));
            return;
        }

        // 先记下本任务 URL，下面清理用
        String pkgUrl = urlByPkg.get(pkg);

        progresses.put(pkg, 0);
        currentPkg = "";

        // State and generation change before the disconnect, so the worker's exception handler
        // sees the cancel and reports no failure.
        applyState(pkg, DownloadState.IDLE);
        generation.incrementAndGet();
        // 断开导致线程阻塞在 InputStream.read() 的 HTTP 连接，让线程因异常退出
        try {
            HttpURLConnection c = connections.get(pkg);
            if (c != null) c.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 置 flag "3" 并唤醒处于 wait 的线程，使其检查状态后退出
        Thread[] threadsCache = threads;
        Thread cancelTarget = null;
        if (threadsCache != null) {
            synchronized (3 + "") {
                // The flag is set to "3" and waiters are woken; a paused worker resumes from
                // wait(), sees IDLE and returns.
                threadFlags.put(pendingUrl, "3");
                (3 + "").notifyAll();
            }
            // threads is set to null so the next start-up task creates a fresh array.
            cancelTarget = threads[0];
            threads = null;
        }
        // 断点文件和进度一并清空
        if (!TextUtils.isEmpty(pkgUrl)) {
            downloadingUrls.remove(pkgUrl);
            progressStore.remove(pkgUrl);
        }
        deleteFile(pkg);
        dotEvent(pkg, "sdkAppDownCancel");
        // 等待线程退出；跳过自身线程
        if (cancelTarget != null && cancelTarget != Thread.currentThread()) {
            try {
                cancelTarget.join(3000);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 对外下载入口。
     *
     * @param url  下载地址
     * @param name 文件名
     * @param pkg  包名
     */
    public void download(final String url, String name, final String pkg) {
        // Repeat taps for a package in a non-restartable state are ignored here.
        if (!DownloadStates.isRestartable(getState(pkg))) {
            AppLogger.info("PdownLoadApkManager", "appDown 去重忽略, state=" + getState(pkg));
            return;//非可重启状态直接忽略
        }
        //新 sid 时清陈旧进度和残留 apk
        String storedSid = progressStore.getEncryptedString("download_progress_sid", null);
        String curSid = TrackingManager.sessionId;
        // When the stored session id differs from the current one, the saved offset for this URL
        // and any leftover APK are discarded before the new id is stored.
        if (ChangeDetector.isChanged(storedSid, curSid)) {
            AppLogger.info("PdownLoadApkManager", "新 sid，清进度: stored=" + storedSid + " cur=" + curSid);
            progressStore.remove(url); // 进度=0，从头下
            deleteFile(pkg); // 删残留 apk
        }
        progressStore.putEncryptedString("download_progress_sid", curSid);
        urlByPkg.put(pkg, url);
        // When a different URL is current and its worker is running, that worker is flagged "3" so
        // it pauses at its next read.
        if (!TextUtils.isEmpty(currentUrl) && !currentUrl.equals(url)) {
            if (threads != null && threads[0] != null) {
                String f = threadFlags.get(currentUrl);
                if (f == "2") {
                    threadFlags.put(currentUrl, "3");
                }
            }
        } else {
            currentUrl = url;
        }

        AppLogger.error("PdownLoadApkManager", "apkUrl:" + url);

        // The listener is fetched again on every call, so a listener changed on AdManager takes
        // effect from the next download.
        listener = AdManager.getInstance(context).getDownloadListener();

        File fileDir = new File(ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + File.separator + "Download"); //判断文件目录是否存在
        if (!fileDir.exists() || !fileDir.isDirectory()) {
            fileDir.mkdirs();
        }
        // getName() keeps only the last path segment, so a name like "a/b" becomes "b.apk" inside
        // the Download folder.
        filePath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath() + File.separator + "Download" + File.separator + new File(name + ".apk").getName();
        AppLogger.error("hyw", "apkFilePath:" + filePath);
        pathByPkg.put(pkg, filePath);

        if (TextUtils.isEmpty(currentPkg) || !currentPkg.equals(pkg)) {
            // A URL already queued toggles: a running flag "2" becomes a pause, and anything else
            // resumes by making it the pending URL and notifying waiters.
            if (downloadingUrls.contains(url)) {
                AppLogger.info("PdownLoadApkManager", "正在下载中");
                ToastUtil.showShort(context, "正在下载中，请稍后");
                String f = threadFlags.get(url);
                if (f == "2") {
                    threadFlags.put(url, "3");
                } else {
                    pendingUrl = url;
                    currentPkg = pkg;
                    startThread();
                }
            } else {
                // 未在下载队列
                File apkFile = new File(filePath);
                // A valid APK already on disk is installed without downloading; an invalid one is
                // deleted so it is downloaded again.
                if (apkFile.exists()) {
                    boolean downloadSuc = AppUtil.isApkValid(filePath, context);
                    if (downloadSuc) {
                        applyState(pkg, DownloadState.DOWNLOADED); //下载完成
                        adDot(pkg, url, "INSTALL_START");
                        AppUtil.installApk(context, filePath);
                        return;
                    } else {
                        new File(filePath).delete();
                    }
                }

                // Pauses the worker of the previous pending URL before this URL takes over
                // pendingUrl.
                if (threads != null && threads[0] != null) {
                    String f = threadFlags.get(pendingUrl);
                    if (f == "2") {
                        threadFlags.put(pendingUrl, "3");
                    }
                }
                pendingUrl = url;
                // A fresh start drops any saved offset, so the start-up task reads 0 unless a
                // pause writes a new one first.
                progressStore.remove(url); // 进度从头下
                downloadingUrls.add(url); // 为了过滤同时重复点击下载同一个apk的请求
                currentUrl = url;
                currentPkg = pkg;
                long startTime = System.currentTimeMillis();
                ToastUtil.show(context, "开始下载" + name + "，请稍候");
                applyState(pkg, DownloadState.DOWNLOADING); // 下载中
                // Network work runs off the caller's thread: it probes the length, allocates the
                // file and then starts the worker.
                TaskExecutor.execute(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // 1，得到httpUrlConnection对象
                            URL url1 = new URL(url);
                            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
                            connection.setConnectTimeout(15000);
                            connection.setReadTimeout(15000);
                            connection.setRequestProperty("User-agent", DeviceInfo.getUserAgentEscaped(context));
                            connection.setRequestMethod("GET");

                            connections.put(pkg, connection);
                            // Redirects are handled by hand: at most two 301, 302 or 307 hops are
                            // followed, and a third redirect leaves a non-200 code that ends in
                            // the failure branch.
                            connection.setInstanceFollowRedirects(false);
                            AppLogger.info("PdownLoadApkManager", "connection.getResponseCode():" + connection.getResponseCode() + "   url:" + url);

                            if (connection.getResponseCode() == 302 || connection.getResponseCode() == 301 || connection.getResponseCode() == 307) {
                                connection = resolveRedirect(connection);
                                if (connection.getResponseCode() == 302 || connection.getResponseCode() == 301 || connection.getResponseCode() == 307) {
                                    connection = resolveRedirect(connection);
                                }
                            }

                            // The handler hears about every final code other than 200, and this
                            // message carries that code in what.
                            if (callbackHandler != null && connection.getResponseCode() != 200) {
                                Message msg = callbackHandler.obtainMessage();
                                msg.what = connection.getResponseCode();
                                msg.arg1 = 4;
                                callbackHandler.sendMessage(msg);
                            }

                            AppLogger.info("PdownLoadApkManager", "getResponseCode:" + connection.getResponseCode());
                            if (connection.getResponseCode() == 200) {
                                // 2,得到连接文件的长度
                                contentLength = connection.getContentLength();
                                // This connection serves only to learn the length; the worker
                                // opens its own connection with a Range header.
                                connection.disconnect();
                                dotEvent(pkg, "sdkAppDown");

                                if (listener != null) {
                                    listener.onDownloadStart(pkg);
                                }

                                // 3，根据文件长度创建一个与文件一样大小的文件（磁盘占位）
                                RandomAccessFile fil = new RandomAccessFile(pathByPkg.get(pkg), "rwd");
                                // Opened in "rwd" mode, the file is sized to the full content
                                // length so the worker can seek to any offset and write.
                                fil.setLength(contentLength);
                                fil.close();

                                // 设置当前下载的进度
                                currentLength = progressStore.getInt(url, 0);
                                AppLogger.info("PdownLoadApkManager", "currLength:" + currentLength);
                                // The start position is the offset saved by a pause, or 0 when
                                // none is stored.
                                int startPosition = progressStore.getInt(url, 0); // 线程下载的开始位置
                                int endPosition = contentLength; // 线程下载的结束位置

                                // 创建线程数组
                                if (threads == null) {
                                    // A single slot, since MAX_THREADS is 1.
                                    threads = new Thread[MAX_THREADS];
                                }
                                // Incremented before the worker is built, so any older worker sees
                                // a different generation at its next read and exits.
                                int preGeneration = generation.incrementAndGet(); // 先抬升代次，使旧线程失效
                                threads[0] = new DownloadThread(1, startPosition, endPosition, url, pathByPkg.get(pkg), preGeneration);
                                // pendingUrl equals this URL at this point, so its flag becomes
                                // "2" before the thread starts reading.
                                startThread();
                                threads[0].start();

                            } else {
                                AppLogger.info("PdownLoadApkManager", "Exception:");

                                // The code is read again inside its own try so that a failure here
                                // still leads to the FAILED report with code 0.
                                int c = 0;
                                try {
                                    c = connection.getResponseCode();
                                } catch (Exception e) {

                                }
                                if (callbackHandler != null) {
                                    Message msg = callbackHandler.obtainMessage();
                                    msg.what = -1;
                                    msg.obj = pkg;
                                    msg.arg1 = 4; //4表示下载错误
                                    callbackHandler.sendMessage(msg);
                                }
                                currentUrl = "";
                                downloadingUrls.remove(url);
                                currentPkg = "";
                                connections.remove(pkg);
                                DownloadError err = DownloadError.fromResponse(AppUtil.getNetworkState(context), c, true);
                                applyState(pkg, DownloadState.FAILED);// 下载失败
                                dotEventWithError(pkg, "sdkAppDownError", err);
                                if (listener != null) {
                                    listener.onDownloadFail(pkg, err.getLabel());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callbackHandler != null) {
                                Message msg = callbackHandler.obtainMessage();
                                msg.what = -1;
                                msg.obj = pkg;
                                msg.arg1 = 4; //4表示下载错误
                                callbackHandler.sendMessage(msg);
                            }

                            currentUrl = "";
                            downloadingUrls.remove(url);
                            currentPkg = "";
                            connections.remove(pkg);
                            AppLogger.error("hyw", "HttpURLConnection.Exception:" + e.getMessage());

                            // Code 0 is passed because no usable HTTP response exists when an
                            // exception reaches here.
                            DownloadError err = DownloadError.fromResponse(AppUtil.getNetworkState(context), 0, true);
                            applyState(pkg, DownloadState.FAILED);// 下载失败
                            dotEventWithError(pkg, "sdkAppDownError", err);
                            if (listener != null) {
                                listener.onDownloadFail(pkg, err.getLabel());
                            }
                        }
                    }
                });

            }
        } else {
            // Same package as the active download: a valid file is installed, otherwise the tap
            // toggles pause and resume.
            AppLogger.info("PdownLoadApkManager", "包名一致，不下载");
            File apkFile = new File(filePath);
            if (apkFile.exists() && AppUtil.isApkValid(filePath, context)) {
                applyState(pkg, DownloadState.DOWNLOADED); // 下载完成
                adDot(pkg, url, "INSTALL_START");
                AppUtil.installApk(context, filePath);
            } else {
                // Compared with the "2" literal that the constructor and startThread store.
                if (threadFlags.get(url) == "2") {
                    threadFlags.put(url, "3");
                    ToastUtil.showShort(context, "下载已暂停");
                } else {
                    pendingUrl = url;
                    startThread();
                    ToastUtil.showShort(context, "已启动下载");
                }

            }

        }

    }

    /**
     * 取指定包的下载进度。
     *
     * @param pkg 包名
     * @return 当前进度百分比，无记录时为 0
     */
    public int getProgress(String pkg) {
        // Unknown packages report 0.
        Integer v = progresses.get(pkg);
        return (v == null) ? 0 : v;
    }

    public DownloadState getState(String pkg) {
        // Packages with no entry, including after cancelAll clears the map, count as IDLE.
        DownloadState downloadState = states.get(pkg);
        return (downloadState == null) ? DownloadState.IDLE : downloadState;
    }

    /**
     * Uses the path recorded by download(); does nothing for a package that has no recorded path.
     */
    private void deleteFile(String pkg) {
        try {
            String path = pathByPkg.get(pkg);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入下载状态并通知 listener。
     *
     * @param pkg    包名
     * @param newState 新状态
     */
    private void applyState(String pkg, DownloadState newState) {
        // The listener receives the new label together with the current percent from progresses.
        states.put(pkg, newState);
        if (listener != null) {
            listener.onDownloadStateChange(pkg, newState.getLabel(), getProgress(pkg));
        }
    }

    /**
     * 暂停：置线程 flag "3" 让循环内 wait 阻塞，并置 PAUSED 状态。
     * 不可暂停的状态直接忽略。
     */
    public void pause(String pkg) {
        // Pausing only sets the flag; the worker blocks at its next read, saving its offset first.
        if (!DownloadStates.isDownloading(getState(pkg))) {
            AppLogger.info("PdownLoadApkManager", "appDownPause 忽略, state=" + getState(pkg));
            return;
        }
        if (threads != null) threadFlags.put(pendingUrl, "3");
        applyState(pkg, DownloadState.PAUSED);
        dotEvent(pkg, "sdkAppDownPause");
    }

    /**
     * 继续：唤醒暂停的线程，并置 DOWNLOADING 状态。
     * 不可继续的状态直接忽略。
     */
    public void resume(String pkg) {
        if (!DownloadStates.isPaused(getState(pkg))) {
            AppLogger.info("PdownLoadApkManager", "appDownContinue 忽略, state=" + getState(pkg));
            return;
        }
        // Resuming depends on pendingUrl still naming the paused download's URL.
        startThread();// 置 "2" + notifyAll 唤醒循环内 wait
        applyState(pkg, DownloadState.DOWNLOADING);
        dotEvent(pkg, "sdkAppDownContinue");
    }

    /**
     * 直接设置下载状态，不通知 listener。
     *
     * @param pkg   包名
     * @param state 下载状态
     */
    public void setState(String pkg, DownloadState state) {
        // An empty package or null state is ignored.
        if (!TextUtils.isEmpty(pkg) && state != null) {
            states.put(pkg, state);
        }
    }

    //清除所有任务
    public void cancelAll() {
        AppLogger.info("PdownLoadApkManager", "清空下载队列");
        // Incremented first so every running worker exits at its next read, even one blocked in
        // read() that the disconnect below interrupts.
        generation.incrementAndGet();
        try {
            for (HttpURLConnection connection : connections.values()) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        currentUrl = "";
        downloadingUrls.clear();
        currentPkg = "";
        connections.clear();
        // With states cleared every package reads as IDLE, so a worker woken from wait() below
        // sees IDLE and returns.
        states.clear();
        progresses.clear();
        urlByPkg.clear();
        try {
            // Waking waiters is needed because a paused worker would otherwise stay in wait() with
            // its flag still at "3".
            synchronized (3 + "") {
                (3 + "").notifyAll();
            }
        } catch (Exception e) {

        }
    }

    public void setCallbackHandler(Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    /**
     * Only the context passed on the first call is kept; later contexts are ignored.
     */
    public static ApkDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkDownloadManager.class) {
                if (instance == null) {
                    instance = new ApkDownloadManager(context);
                }
            }
        }
        return instance;
    }

    private ApkDownloadManager(Context context) {
        this.context = context;
        // Seeds the listener; download() fetches it again on each call.
        this.listener = AdManager.getInstance(context).getDownloadListener();
        mainHandler = new Handler(Looper.getMainLooper());
        progressStore = PrefsStore.getInstance(context);
    }

    /**
     * Opens a new GET to the Location header with the same user agent and timeouts; on an
     * exception it returns whichever connection was last assigned, and the caller judges that by
     * its response code.
     */
    private HttpURLConnection resolveRedirect(HttpURLConnection conn) {
        try {
            conn.disconnect();
            String location = conn.getHeaderField("Location");
            AppLogger.info("PdownLoadApkManager", "location2:" + location);
            conn = (HttpURLConnection) new URL(location).openConnection();
            conn.setRequestProperty("User-agent", DeviceInfo.getUserAgentEscaped(context));
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            AppLogger.info("PdownLoadApkManager", "connection.getResponseCode()3:" + conn.getResponseCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * 上报下载事件。
     *
     * @param pkg 包名
     * @param bis 上报事件标识
     */
    private void dotEvent(String pkg, String bis) {
        // Reports with DownloadError.NONE, so no failReason is added.
        dotEventWithError(pkg, bis, DownloadError.NONE);
    }

    /**
     * 错误上报：非 NONE 时写入 evalData.failReason = err.getLabel()。
     * NONE 不写，等同 dotEvent。
     */
    private void dotEventWithError(String pkg, String bis, DownloadError err) {
        try {
            // Falls back to the current app when the package is unknown, and to empty task fields
            // when neither is available.
            AppInfo appInfo = AppInfoProvider.getByPackage(pkg);
            if (appInfo == null) {
                appInfo = AppInfoProvider.getCurrent();
            }
            String taskId = (appInfo != null) ? (appInfo.getTaskId() + "") : ("");
            String eventTaskName = (appInfo != null) ? appInfo.getTaskName() : ("");
            String sourceTb = (appInfo != null) ? appInfo.getTaskSourceTb() : ("");
            JSONObject evalData = AppInfoProvider.getEvalData();
            if (err != DownloadError.NONE && evalData != null) {
                evalData.put("failReason", err.getLabel());
            }
            TrackingManager.sendTaskEvent(
                    context,
                    bis,
                    new TrackingManager.TrackingParams()
                            .setZone("all")
                            .setElement("all")
                            .setPage("appDet")
                            .setAdSource("cpa-api")
                            .setTaskId(taskId)
                            .setTaskName(eventTaskName)
                            .setTaskSourceTb(sourceTb),
                    evalData
            );
        } catch (Exception e) {
            AppLogger.error("PdownLoadApkManager", bis + " dotBis Exception:" + e.getMessage());
        }
    }

    /**
     * 广告事件上报：通过缓存获取当前任务 RtbAdInfo，有则发送 RTB 事件。
     */
    private void adDot(String pkg, String url, String adAction) {
        // Sends nothing when no cache entry or no ad exists for this package and URL.
        RtbTrackHelper.CacheEntry cached = RtbTrackHelper.getCached(pkg, url);
        if (cached != null) {
            RtbAdInfo ad = cached.rtbAd;
            if (ad != null) {
                RtbTrackHelper.sendRtbEvent(ad, adAction);
            }
        }
    }

}
