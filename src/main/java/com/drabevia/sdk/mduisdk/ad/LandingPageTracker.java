/*
 * Tracks how far a user navigates away from an ad exposure page inside one WebView, counting
 * confirmed landing pages as numbered rounds and reporting them to a listener. The first
 * onPageNavigated whose path is a landing path starts tracking and binds that view. A touch
 * followed by onShouldOverrideUrl opens a redirect chain, the next finished page becomes a
 * candidate, and a Runnable posted to the handler commits it as a new round. markBackPressed sets
 * a flag that the next bound, non-landing page finish consumes to drop one round, and a finish on
 * a landing path resets all counts. The fields are read and written without locking, and the
 * commit runs on the handler's thread.
 */
package com.drabevia.sdk.mduisdk.ad;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.util.AppLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 落地页跳转统计器
 * 
 * 状态机说明：
 * - tracking: 是否正在统计中
 * - originalUrl: 原始落地页 URL
 * - userHasTouched: 用户是否触摸过页面（点击跳转链接）
 * - inRedirectChain: 是否在重定向链中
 * - jumpRound: 跳转轮次（0=未跳转, 1+=已跳转）
 * - visitedUrls: 已确认的落地页 URL 列表（用于检测回退）
 * - candidateUrl: 候选落地页 URL（页面加载完成阶段的临时记录）
 * - backPressed: 返回键标记（延迟到 onPageFinished 消费）
 */
public class LandingPageTracker {

    private static final String LOG_TAG = "LandingPageTracker";

    /** 落地页路径 */
    private static final String[] LANDING_PATHS_ALT = {
            "/newsJsAdF.html",
            "/k/newsJsAdF.html"
    };
    /**
     * Used instead of LANDING_PATHS_ALT when AdManager.singleLandingPath is true. Matching
     * compares only the URL path, for exact equality.
     */
    private static final String[] LANDING_PATHS_DEFAULT = {
            "/newsJsAdF.html"
    };

    // ========== 状态 ==========
    private boolean tracking = false;
    /**
     * The exposure page that anchors round 0. It is replaced each time a landing path finishes
     * loading while tracking.
     */
    private String originalUrl = "";
    /**
     * Set only by markUserTouched and cleared by the next onShouldOverrideUrl, so one touch starts
     * at most one new navigation.
     */
    private boolean userHasTouched = false;
    /**
     * Open from a touch-driven override until a candidate commits, a back press is consumed, or a
     * reset. Only while it is open does an unvisited finished page become a candidate.
     */
    private boolean inRedirectChain = false;
    /**
     * An empty string means no candidate. It is cleared on every override inside a chain, so only
     * the last page of a redirect chain can be recorded.
     */
    private String candidateUrl = "";
    /**
     * Kept equal to visitedUrls.size(). recordLandingUrl grows both by one, and the back-press
     * path trims both to the same target.
     */
    private int jumpRound = 0;
    private final List<String> visitedUrls = new ArrayList<>();
    /**
     * Set by markBackPressed and consumed by the next bound, non-landing page finish. A
     * landing-path finish or a reset clears it without effect.
     */
    private boolean backPressed = false;

    /** 绑定的 WebView 弱引用 */
    private WeakReference<WebView> boundView;

    // 候选确认的 pendingRunnable（UI 线程管理）
    private Runnable pendingCommit;

    // ========== 依赖 ==========
    private final Handler handler;
    /**
     * May be null, and every callback site checks for that.
     */
    private final LandingListener listener;

    /**
     * 统计结果回调接口
     */
    public interface LandingListener {
        /**
         * 落地页确认（点击跳转确认 / 返回键回退）
         * @param finalUrl  确认后的最终 URL
         * @param round     跳转轮次
         */
        void onNavigationEvent(String finalUrl, int round, String reason);

        /**
         * 返回到已确认的落地页
         * @param finalUrl  落地页 URL
         * @param round     跳转轮次
         */
        void onLandingReached(String finalUrl, int round);

        /**
         * 返回到曝光页
         * @param round     重置前的跳转轮次
         */
        void onReturnToLanding(int round);
    }

    /**
     * @param handler   UI 线程 Handler，用于投递 Runnable
     * @param listener  统计结果回调（可为 null）
     */
    public LandingPageTracker(Handler handler, LandingListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    // ========== 事件入口 ==========

    /**
     * 用户触摸事件
     */
    public void markUserTouched(WebView view) {
        // Touches on any other WebView are ignored. Before the first binding, boundView is null,
        // so no touch is recorded.
        if (!isBoundTo(view)) return;
        userHasTouched = true;
    }

    /**
     * URL 重定向拦截（shouldOverrideUrlLoading）
     */
    public void onShouldOverrideUrl(WebView view, String url) {
        if (!tracking || !isBoundTo(view)) return;

        AppLogger.debug(LOG_TAG, "onShouldOverride url=" + url +
                " userHasTouched=" + userHasTouched +
                " isInRedirectChain=" + inRedirectChain +
                " jumpRound=" + jumpRound);

        // A touch marks the start of a new navigation. An override that arrives with no touch and
        // no open chain is ignored.
        if (userHasTouched) {
            // 用户触发的跳转 → 新导航事件
            if (inRedirectChain && !TextUtils.isEmpty(candidateUrl)) {
                recordLandingUrl(candidateUrl);
            }
            inRedirectChain = true;
            candidateUrl = "";
            // Cancelling here stops the old candidate's Runnable from committing a stale URL after
            // the new chain has begun.
            cancelScheduledCommit();
            userHasTouched = false;
            AppLogger.debug(LOG_TAG, "新导航开始 当前jumpRound=" + jumpRound);
        } else if (inRedirectChain) {
            // 重定向链延续
            cancelScheduledCommit();
            candidateUrl = "";
            AppLogger.debug(LOG_TAG, "重定向链延续");
        }
    }

    /**
     * 页面加载完成（onPageFinished）
     */
    public void onPageNavigated(WebView view, String url) {
        if (TextUtils.isEmpty(url)) return;

        // Starting needs no bound view. Any view that finishes a landing path becomes the bound
        // one.
        if (!tracking) {
            // 首次进入落地页
            if (isLandingPath(url)) {
                tracking = true;
                originalUrl = url;
                jumpRound = 0;
                visitedUrls.clear();
                clearBackFlag();
                bindView(view);
                AppLogger.debug(LOG_TAG, "进入统计状态，第0轮锚定 originalUrl=" + originalUrl + " bound=" + view);
            }
        } else {
            // This branch is checked before isBoundTo, so a landing path finishing in any view
            // resets the counts and rebinds to that view. The listener receives the round count
            // from before the reset.
            if (isLandingPath(url)) {
                // 返回到曝光页 → 重置统计
                AppLogger.debug(LOG_TAG, "返回到曝光页，重置统计 url=" + url + " bound=" + view);
                int oldRound = jumpRound;
                cancelScheduledCommit();
                clearBackFlag();

                userHasTouched = false;
                inRedirectChain = false;
                candidateUrl = "";
                jumpRound = 0;
                visitedUrls.clear();
                originalUrl = url;
                bindView(view);

                if (listener != null) {
                    listener.onReturnToLanding(oldRound);
                }
            } else if (isBoundTo(view)) {
                // 正常 onPageFinished（前进/后退/首次跳转）
                if (backPressed) {
                    clearBackFlag();
                    // 返回键消费 → 纯回退
                    int targetRound = Math.max(0, jumpRound - 1);
                    while (visitedUrls.size() > targetRound) {
                        visitedUrls.remove(visitedUrls.size() - 1);
                    }
                    jumpRound = targetRound;
                    cancelScheduledCommit();
                    candidateUrl = "";
                    inRedirectChain = false;
                    userHasTouched = false;
                    AppLogger.debug(LOG_TAG, "返回键确认 round=" + jumpRound + " url=" + url);
                    if (listener != null) {
                        listener.onNavigationEvent(url, jumpRound, "back");
                    }
                } else {
                    // 检查是否为已确认的落地页
                    boolean found = false;
                    // The first matching entry at index i is reported as round i + 1. No state
                    // changes, and an open redirect chain stays open.
                    for (int i = 0; i < visitedUrls.size(); i++) {
                        if (isSameLanding(url, visitedUrls.get(i))) {
                            int round = i + 1;
                            found = true;
                            AppLogger.debug(LOG_TAG, "返回到已确认落地页 round=" + round + " url=" + url);
                            if (listener != null) {
                                listener.onLandingReached(url, round);
                            }
                            break;
                        }
                    }
                    // An unvisited page that finishes outside a redirect chain is not counted.
                    if (!found) {
                        // 新页面（首次落地 / 重定向确认）
                        if (inRedirectChain) {
                            // 设为候选
                            candidateUrl = url;
                            // If another override arrives before the posted Runnable runs, the
                            // commit is cancelled and this candidate is dropped.
                            scheduleCommit();
                            AppLogger.debug(LOG_TAG, "设置候选落地页 candidate=" + url + " jumpRound=" + jumpRound);
                        }
                    }
                }
            }
        }
    }

    /**
     * 返回键标记
     */
    public void markBackPressed() {
        // Set without checking tracking or the view.
        backPressed = true;
        AppLogger.debug(LOG_TAG, "markBackPressed flag=true 等待 onPageFinished 消费");
    }

    /**
     * 停止统计
     */
    public void stop() {
        // reset also cancels the commit and drops the bound view, so a later landing-path finish
        // is needed to start tracking again.
        cancelScheduledCommit();
        reset();
    }

    // ========== 查询方法 ==========

    /** 是否正在统计中 */
    public boolean isTracking() {
        return tracking;
    }

    /** 当前跳转轮次 */
    public int getJumpRound() {
        return jumpRound;
    }

    /** 原始落地页 URL */
    public String getOriginalUrl() {
        return originalUrl;
    }

    /** 是否绑定到该 WebView */
    private boolean isBoundTo(WebView view) {
        // Compares by identity. It returns false once the referenced WebView has been
        // garbage-collected.
        return boundView != null && view != null && boundView.get() == view;
    }

    // ========== 内部方法 ==========

    private void bindView(WebView view) {
        boundView = view != null ? new WeakReference<>(view) : null;
    }

    private void clearBackFlag() {
        backPressed = false;
    }

    private void cancelScheduledCommit() {
        if (pendingCommit != null) {
            // removeCallbacks only removes a Runnable that has not run yet. Clearing the field
            // keeps the cancel step idempotent.
            handler.removeCallbacks(pendingCommit);
            pendingCommit = null;
        }
    }

    private void scheduleCommit() {
        cancelScheduledCommit();
        pendingCommit = new Runnable() {
            @Override
            public void run() {
                // On commit, the chain is closed so that later page finishes are not treated as
                // candidates until the next touch.
                if (!TextUtils.isEmpty(candidateUrl)) {
                    recordLandingUrl(candidateUrl);
                    inRedirectChain = false;
                    candidateUrl = "";
                }
            }
        };
        // post appends to the handler's queue, so messages already queued, including an override
        // that cancels this Runnable, run first.
        handler.post(pendingCommit);
    }

    private void recordLandingUrl(String url) {
        // Incrementing before the add makes the reported round equal the new list size. For
        // example, the first commit reports round 1 with visitedUrls holding one entry.
        jumpRound++;
        visitedUrls.add(url);
        AppLogger.debug(LOG_TAG, "落地页确认 round=" + jumpRound + " url=" + url);
        if (listener != null) {
            listener.onNavigationEvent(url, jumpRound, "click");
        }
    }

    private boolean isLandingPath(String url) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            // Host, query and fragment are ignored. A path "/k/newsJsAdF.html" matches only when
            // the alternate list is chosen, and a trailing slash or a change of case fails the
            // match. A null path never matches.
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            String[] paths = AdManager.singleLandingPath ? LANDING_PATHS_DEFAULT : LANDING_PATHS_ALT;
            for (String lp : paths) {
                if (lp.equals(path)) return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean isSameLanding(String a, String b) {
        if (a == null || b == null) return false;
        // Two URLs count as the same landing page when their normalized host-plus-path strings are
        // equal.
        return normalizeUrl(a).equals(normalizeUrl(b));
    }

    private String normalizeUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Scheme, port, query and fragment are dropped, the host is lowercased, and trailing
            // slashes are stripped except for a lone "/". For example, host Shop with path /a/b/
            // and query q=1 becomes "shop/a/b".
            String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
            String path = uri.getPath() == null ? "" : uri.getPath();
            while (path.endsWith("/") && path.length() > 1) {
                path = path.substring(0, path.length() - 1);
            }
            return host + path;
        } catch (Exception e) {
            // On failure the raw URL is compared as it is.
            return url;
        }
    }

    private void reset() {
        // Returns every field to its constructed state, including the bound view.
        tracking = false;
        originalUrl = "";
        userHasTouched = false;
        inRedirectChain = false;
        candidateUrl = "";
        jumpRound = 0;
        visitedUrls.clear();
        cancelScheduledCommit();
        clearBackFlag();
        boundView = null;
    }
}
