package com.drabevia.sdk.mduisdk

import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import com.drabevia.sdk.mduisdk.TaskWallTesting.TASK_PAGE
import com.drabevia.sdk.mduisdk.TaskWallTesting.app
import com.drabevia.sdk.mduisdk.TaskWallTesting.await
import com.drabevia.sdk.mduisdk.TaskWallTesting.awaitRecorded
import com.drabevia.sdk.mduisdk.TaskWallTesting.openTaskPage
import com.drabevia.sdk.mduisdk.TaskWallTesting.signIn
import com.drabevia.sdk.mduisdk.ad.RtbAdInfo
import com.drabevia.sdk.mduisdk.ad.RtbTrackHelper
import com.drabevia.sdk.mduisdk.r.ApiRequestBuilder
import com.drabevia.sdk.mduisdk.util.AppLogger
import com.drabevia.sdk.mduisdk.util.AuthTokenManager
import com.drabevia.sdk.mduisdk.util.PrefsStore
import com.drabevia.sdk.mduisdk.util.TaskListFetcher
import com.drabevia.sdk.mduisdk.util.TrackingManager
import com.drabevia.sdk.mduisdk.util.WxMiniProgramLauncher
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.coroutines.resume

/** The SDK's services behind its jobs: token auth, tracking, RTB, tasks, preferences, log and WeChat. */
@RunWith(RobolectricTestRunner::class)
class SdkServicesTest {

    /** Calls a TrackingManager request and waits for its answer ("fail: ..." on failure). */
    private fun call(request: (CommonCallBack) -> Unit): String = await {
        suspendCancellableCoroutine { cont ->
            request(object : CommonCallBack {
                override fun onSuccess(response: String) = cont.resume(response)
                override fun onFailure(error: String?) = cont.resume("fail: $error")
            })
        }
    }

    @Test
    fun aRefusedTokenIsRenewedThroughTheChallengeAndTheRequestSentAgain() {
        signIn("user-token")
        AuthTokenManager.getInstance().saveToken("stale-token", "stale-refresh", 600, 0)
        val list = call { TrackingManager.fetchTypeList(app, it) }
        assertEquals(200, JSONObject(list).getInt("status"))
        assertNotEquals("stale-token", AuthTokenManager.getInstance().accessToken)
    }

    @Test
    fun rtbAdImpressionsClicksAndEventsAreTracked() {
        signIn("user-rtb")
        val reply = call { TrackingManager.fetchRtbAd(app, 1002, it) }
        val rtb = RtbAdInfo.fromJson(JSONObject(reply).getJSONObject("data"))
        RtbTrackHelper.reportImpressions(app, rtb, false, "1002", "", "轻听小说", "", "")
        awaitRecorded("dot", "apiAdImpReportArr") { it.getJSONObject("ext").getString("reportUrl").contains("event=imp") }
        RtbTrackHelper.reportClick(rtb)
        awaitRecorded("rtb") { it.getJSONArray("event").getString(0) == "click" }
        RtbTrackHelper.sendRtbEvent(rtb, "DOWNLOAD_START")
        awaitRecorded("rtb") { it.getJSONArray("event").getString(0) == "download_start" }
    }

    @Test
    fun unifiedTaskStartsAndFinishesTheTaskItNames() {
        signIn("user-unified")
        val started = call { TrackingManager.startUnifiedTask(app, ApiRequestBuilder.entryType, "1003", it) }
        assertEquals("1003", JSONObject(started).getJSONObject("data").getString("taskId"))
        call { TrackingManager.finishUnifiedTask(app, ApiRequestBuilder.entryType, "1003", it) }
        assertEquals("任务完成", call { TrackingManager.checkTaskFinished(app, "1003", "", it) })
    }

    @Test
    fun taskListFetcherGetsTheListOfTheEntry() {
        signIn("user-fetcher")
        val entry = ApiRequestBuilder.entryType
        ApiRequestBuilder.entryType = "dataOpen"
        try {
            val results = await {
                suspendCancellableCoroutine<List<*>> { cont ->
                    TaskListFetcher().fetchAllDefault(app, "", object : DotReporter {
                        override fun onSuccess(results: List<*>) = cont.resume(results)
                        override fun onFailure(error: String?) = cont.resume(listOf(error))
                    })
                }
            }
            val body = JSONObject(results.single().toString().removePrefix(TaskListFetcher.taskListKey))
            assertEquals(3, body.getJSONObject("data").getJSONArray("list").length())
        } finally {
            ApiRequestBuilder.entryType = entry
        }
    }

    @Test
    fun landingPageJumpsAreReportedAsTaskEvents() {
        signIn("user-landing")
        val (activity, _) = openTaskPage()
        val web = activity.requireViewById<WebView>(R.id.web_view)
        val client = shadowOf(web).webViewClient
        val landing = "http://127.0.0.1:18081/newsJsAdF.html"
        val next = "$TASK_PAGE?from=news"
        client.onPageFinished(web, landing)
        val now = SystemClock.uptimeMillis()
        web.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        client.shouldOverrideUrlLoading(web, next)
        client.onPageFinished(web, next)
        awaitRecorded("dot", "click") { it.optJSONObject("ext")?.optString("url") == next && it.getJSONObject("ext").getInt("round") == 1 }
    }

    @Test
    fun anSdkCrashIsKeptAndSentAtTheNextInit() {
        signIn("user-crash")
        val crash = IllegalStateException("下载线程崩溃")
        crash.stackTrace = arrayOf(StackTraceElement("com.drabevia.sdk.mduisdk.util.ApkDownloadManager", "run", "ApkDownloadManager.java", 1))
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        signIn("user-crash-after")
        awaitRecorded("crash") { it.getString("crash").contains("下载线程崩溃") && it.getString("cuid") == "user-crash" }
    }

    @Test
    fun prefsStoreKeepsItsStringsEncrypted() {
        PrefsStore.getInstance(app).putEncryptedString("secret", "明文")
        val raw = app.getSharedPreferences(PrefKeys.prefsName, Context.MODE_PRIVATE).getString("secret", "")
        assertNotEquals("明文", raw)
        assertEquals("明文", PrefsStore.getInstance(app).getDecryptedString("secret"))
    }

    @Test
    fun appLoggerWritesItsFileInDebugMode() {
        AppLogger.context = app
        AppLogger.file = null
        AdManager.debugMode = true
        try {
            AppLogger.info("TaskWall", "日志一行")
        } finally {
            AdManager.debugMode = false
        }
        assertTrue(AppLogger.file.readText().contains("I/TaskWall: 日志一行"))
    }

    @Test
    fun eachRemoteLogUploadCarriesItsOwnMessage() {
        signIn("user-log")
        AppLogger.logFilter = "TaskWall"
        AppLogger.serverUrl = "http://127.0.0.1:18081/log?from=sdk"
        try {
            AppLogger.info("TaskWall", "第一条")
            AppLogger.info("TaskWall", "第二条")
        } finally {
            AppLogger.logFilter = null
            AppLogger.serverUrl = null
        }
        val second = awaitRecorded("log") { it.getJSONArray("msg").toString().contains("第二条") }
        assertEquals("[\"第二条\"]", second.getJSONArray("msg").toString())
    }

    @Test
    fun miniProgramNeedsWeChat() {
        WxMiniProgramLauncher.launchMiniProgram("type=openMiniProgram&appId=wx1&miniProgramId=gh_1&jumpurl=pages%2Fx", app)
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast())
    }
}
