package com.drabevia.sdk.mduisdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.drabevia.sdk.mduisdk.TaskWallTesting.TASK_PAGE
import com.drabevia.sdk.mduisdk.TaskWallTesting.app
import com.drabevia.sdk.mduisdk.TaskWallTesting.awaitRecorded
import com.drabevia.sdk.mduisdk.TaskWallTesting.openTaskPage
import com.drabevia.sdk.mduisdk.TaskWallTesting.pumpUntil
import com.drabevia.sdk.mduisdk.TaskWallTesting.signIn
import com.drabevia.sdk.mduisdk.ad.LandingPageTracker
import com.drabevia.sdk.mduisdk.customview.TitleBar
import com.drabevia.sdk.mduisdk.permission.AppListActivity
import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface
import com.drabevia.sdk.mduisdk.util.AuthTokenManager
import com.drabevia.sdk.mduisdk.web.CpaWebHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import testsupport.Stubs
import java.util.concurrent.TimeUnit

/** The SDK's web pages (H5Activity, AppListActivity, AsoWebViewActivity), their myzdJsBridge bridge, landing-page rounds and CPA links. */
@RunWith(RobolectricTestRunner::class)
class TaskPagesTest {
    private val page = TASK_PAGE

    @Test
    fun h5PageLoadsWithTheBridgeAndHandsOtherSchemesToTheSystem() {
        signIn("user-h5")
        val intent = Intent(app, H5Activity::class.java).putExtra("url", page).putExtra("name", "推荐任务")
        val activity = Robolectric.buildActivity(H5Activity::class.java, intent).setup().get()
        val web = activity.requireViewById<WebView>(R.id.web_view)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).getJavascriptInterface("myzdJsBridge") is MdJavaScriptInterface)
        assertEquals("推荐任务", activity.requireViewById<TextView>(R.id.tv_title).text)

        val client = shadowOf(web).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18081/newsJsAdF.html"))
        assertFalse(client.shouldOverrideUrlLoading(web, "https://landing.example/"))
        assertNull(shadowOf(web).getJavascriptInterface("myzdJsBridge")) // another site loads without the bridge
        listOf(page, "https://landing.example/").forEach(shadowOf(web)::pushEntryToHistory)
        activity.onBackPressed() // back on the task page, which has it again
        assertTrue(shadowOf(web).getJavascriptInterface("myzdJsBridge") is MdJavaScriptInterface)
        assertTrue(client.shouldOverrideUrlLoading(web, "lightread://book/shelf"))
        assertEquals("未安装相关应用", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun appListPageAnswersItsBridgeCalls() {
        Stubs.start()
        val activity = Robolectric.buildActivity(AppListActivity::class.java).setup().get()
        val web = activity.requireViewById<WebView>(R.id.webview)
        assertEquals("http://127.0.0.1:18081/#/appList?", shadowOf(web).lastLoadedUrl)
        assertSame(activity, shadowOf(web).getJavascriptInterface("myzdJsBridge"))
        assertEquals(app.applicationInfo.loadLabel(app.packageManager).toString(), activity.appName)
        assertTrue(android.util.Base64.decode(activity.appIcon, 0).copyOfRange(1, 4).contentEquals("PNG".toByteArray()))
        activity.finishPage()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun taskPageOpensWithItsThreeViewsOnTheBridgeAndSendsOtherSchemesOut() {
        signIn("user-aso")
        val (activity, bridge) = openTaskPage()
        for (id in listOf(R.id.web_view, R.id.web_view2, R.id.web_view3)) {
            assertSame(bridge, shadowOf(activity.requireViewById<WebView>(id)).getJavascriptInterface("myzdJsBridge"))
        }
        val web = activity.requireViewById<WebView>(R.id.web_view)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "lightread://book/shelf"))
        assertEquals("lightread://book/shelf", shadowOf(activity).nextStartedActivity.dataString)

        bridge.openNewActivity("http://127.0.0.1:18081/newsJsAdF.html", "资讯")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(AsoWebViewActivity::class.java.name, next.component!!.className)
        assertEquals("http://127.0.0.1:18081/newsJsAdF.html", next.getStringExtra(PrefKeys.EXTRA_URL))
    }

    @Test
    fun newsEarnTaskOpensItsPageReportsTheUserEnvAndAsksTheServerWhenRead() {
        signIn("user-news")
        val (activity, bridge) = openTaskPage()
        bridge.openNewsEarnTask(3, "pos9")
        val news = Robolectric.buildActivity(AsoWebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val web = news.requireViewById<WebView>(R.id.web_view)
        assertEquals("http://127.0.0.1:18081/h5/newsEarn.html?position=3&pos_code=pos9", shadowOf(web).lastLoadedUrl)
        awaitRecorded("env") { it.optString("pos_code") == "pos9" }
        (shadowOf(web).getJavascriptInterface("myzdJsBridge") as MdJavaScriptInterface).newsTaskFinish("1003")
        pumpUntil { ShadowToast.getTextOfLatestToast() == "任务未完成" }
    }

    @Test
    fun bridgeOpensAppsLinksAndTheServersTaskPages() {
        signIn("user-open")
        val (activity, bridge) = openTaskPage()
        bridge.openAppByDeeplink("lightread://book/shelf")
        assertEquals("lightread://book/shelf", shadowOf(app).nextStartedActivity.dataString)
        bridge.openAppByMarket("com.lightread.app", "")
        assertEquals("market://details?id=com.lightread.app", shadowOf(app).nextStartedActivity.dataString)
        bridge.removeApp("com.lightread.app")
        assertEquals(Intent.ACTION_DELETE, shadowOf(activity).nextStartedActivity.action)
        bridge.openH5Task("推荐任务", 0)
        val url = shadowOf(activity).nextStartedActivity.getStringExtra(PrefKeys.EXTRA_URL)!!
        assertTrue(url, url.startsWith("$TASK_PAGE?") && url.contains("cuid=user-open"))
    }

    @Test
    fun bridgeAsksForThePhonePermission() {
        signIn("user-permission")
        val (activity, bridge) = openTaskPage()
        assertFalse(bridge.isPhonePermission)
        bridge.applyPhonePermission()
        assertEquals(listOf(android.Manifest.permission.READ_PHONE_STATE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun pageTrackingIsSentBackWhenTheNewsPageCloses() {
        signIn("user-tracking")
        val (_, bridge) = openTaskPage()
        val tracking = JSONObject().put("base", JSONObject().put("business", "ux")).put("bis", JSONObject().put("taskId", "2001"))
        bridge.taskInfoTracking(tracking.toString())
        bridge.antiNewsPageClose()
        awaitRecorded("dot", "jump") { it.getJSONObject("bis").getString("taskId") == "2001" }
    }

    @Test
    fun bridgeGivesTheDeviceAndSdkFacts() {
        signIn("user-facts")
        val (_, bridge) = openTaskPage()
        assertEquals("YOUR_APP_ID", bridge.cid)
        assertEquals("user-facts", bridge.cuid)
        assertEquals(AdManager.sdkVersion, bridge.sdkVersion)
        assertTrue(bridge.isSdkInited)
        assertEquals(app.resources.displayMetrics.widthPixels, bridge.screenWidth)
        val seq = bridge.nextSeq
        assertEquals(seq + 1, bridge.getNextSeqBatch(3))
        assertEquals(seq + 4, bridge.nextSeq)
    }

    @Test
    fun bridgeGivesThePageTheSdksToken() {
        signIn("user-page-token")
        val (_, bridge) = openTaskPage()
        assertTrue(bridge.token.isNotEmpty())
        assertEquals(AuthTokenManager.getInstance().accessToken, bridge.token)
    }

    @Test
    fun pageLaunchesAMiniProgramThroughWeChatsSdk() {
        signIn("user-wx")
        val (_, bridge) = openTaskPage()
        bridge.gotoWxApp("wx1", "gh_1", "pages/x", "ext")
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq") })
    }

    @Test
    fun bridgeControlsTheTitleBar() {
        signIn("user-title")
        val (activity, bridge) = openTaskPage("资讯")
        val titleBar = activity.requireViewById<TitleBar>(R.id.titlebar)
        val title = titleBar.getChildAt(1) as TextView
        assertEquals("资讯", title.text)
        bridge.setPageTitle("别的标题")
        bridge.setTitlebarVisible(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("推荐任务", title.text)
        assertEquals(View.GONE, titleBar.visibility)
        assertFalse(bridge.isTitlebarVisible)
    }

    @Test
    fun adAreaHearsWhetherItsAdShowedInTime() {
        signIn("user-ad")
        val (activity, bridge) = openTaskPage()
        val adArea = activity.requireViewById<WebView>(R.id.web_view2)
        val client = shadowOf(adArea).webViewClient
        client.onPageFinished(adArea, "http://127.0.0.1:18081/newsJsAdF.html")
        bridge.onBdjsAdShow("{\"ads\":1}")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(adArea).lastEvaluatedJavascript.contains("adImpSuc"))
        client.onPageFinished(adArea, "http://127.0.0.1:18081/newsJsAdF.html?page=2")
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS)
        assertTrue(shadowOf(adArea).lastEvaluatedJavascript.contains("adImpFail"))
    }

    @Test
    fun bridgeRelaysRewardVideoEventsToTheHostApp() {
        signIn("user-video")
        val (_, bridge) = openTaskPage()
        val heard = mutableListOf<String>()
        AdManager.getInstance(app).setRewardVideoListener(object : RewardVideoListener {
            override fun videoStart() { heard += "start" }
            override fun videoClick() { heard += "click" }
            override fun videoClose() { heard += "close" }
            override fun videoFail(msg: String?) { heard += "fail $msg" }
            override fun videoFinish() { heard += "finish" }
        })
        bridge.rewardVideoStart()
        bridge.rewardVideoFail("无广告")
        bridge.rewardVideoFinish()
        assertEquals(listOf("start", "fail 无广告", "finish"), heard)
    }

    @Test
    fun bridgeProxiesThePagesRequestsAndAnswersThePage() {
        signIn("user-proxy")
        val (activity, bridge) = openTaskPage()
        val web = activity.requireViewById<WebView>(R.id.web_view)
        bridge.launchPostJson("http://127.0.0.1:18081/api/dot/bisv3", "[{\"page\":\"proxy\"}]", "{}", "'p1'")
        pumpUntil { shadowOf(web).lastEvaluatedJavascript?.startsWith("javascript:launchPost_response(") == true }
        val answer = shadowOf(web).lastEvaluatedJavascript
        assertTrue(answer, answer.matches(Regex("""javascript:launchPost_response\(\{"status": 200, .*"received": \d+}},'p1'\)""")))
    }

    @Test
    fun aBackKeyBeforeTheLandingPageLeavesItsFirstClickedPageAClick() {
        val heard = mutableListOf<String>()
        val tracker = LandingPageTracker(Handler(Looper.getMainLooper()), object : LandingPageTracker.LandingListener {
            override fun onNavigationEvent(finalUrl: String, round: Int, reason: String) { heard += "$reason $round $finalUrl" }
            override fun onLandingReached(finalUrl: String, round: Int) {}
            override fun onReturnToLanding(round: Int) {}
        })
        val web = WebView(app)
        tracker.markBackPressed()
        tracker.onPageNavigated(web, "http://127.0.0.1:18081/newsJsAdF.html")
        tracker.markUserTouched(web)
        tracker.onShouldOverrideUrl(web, "http://127.0.0.1:18081/a.html")
        tracker.onPageNavigated(web, "http://127.0.0.1:18081/a.html")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("click 1 http://127.0.0.1:18081/a.html"), heard)
    }

    @Test
    fun cpaParametersAndPageTitlesAreDecodedOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val handler = CpaWebHandler(activity)
        assertEquals("A+B", handler.getStringParam(Uri.parse("mdsdk://cpa?name=A%2BB&id=7"), "name"))
        val link = "mdsdk://web?title=A%2BB&pageUrl=http://127.0.0.1:18081/a.html"
        handler.openWebPage(link, Uri.parse(link))
        assertEquals("A+B", shadowOf(activity).nextStartedActivity.getStringExtra(PrefKeys.EXTRA_TITLE))
    }
}
