package com.drabevia.sdk.mduisdk

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import com.drabevia.sdk.mduisdk.TaskWallTesting.app
import com.drabevia.sdk.mduisdk.TaskWallTesting.awaitRecorded
import com.drabevia.sdk.mduisdk.TaskWallTesting.openTaskPage
import com.drabevia.sdk.mduisdk.TaskWallTesting.pumpUntil
import com.drabevia.sdk.mduisdk.TaskWallTesting.recorded
import com.drabevia.sdk.mduisdk.TaskWallTesting.signIn
import com.drabevia.sdk.mduisdk.ad.RtbTrackHelper
import com.drabevia.sdk.mduisdk.download.DownloadState
import com.drabevia.sdk.mduisdk.util.ApkDownloadManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * APK downloads of the task pages (pause, continue, cancel through the bridge; the click and download of the page
 * task's RTB ad tracked, and forgotten once the page details another task) and a CPA task's download that completes
 * through a redirect, is installed and heard installed; a task the server has no RTB ad for reports no impression.
 * One test downloads: the download manager is one per process.
 */
@RunWith(RobolectricTestRunner::class)
class ApkDownloadTest {
    private val pkg = "com.lightread.app"

    @Test
    fun downloadsPauseContinueCancelAndACpaDownloadInstalls() {
        signIn("user-download")
        val (page, bridge) = openTaskPage()
        val web = page.requireViewById<WebView>(R.id.web_view)
        val downloads = ApkDownloadManager.getInstance(app)
        val apk = File(app.getExternalFilesDir(null), "Download/轻听小说.apk")
        bridge.taskDetail("""{"task":{"tracking":{"adSource":"cpa-api","taskId":"1002"}}}""")
        awaitRecorded("dot", "apiAdImpReport") { it.getJSONObject("bis").getString("cuid") == "user-download" }

        bridge.downloadApkByUrl("http://127.0.0.1:18081/apk/lightread.apk?slow=1", "轻听小说", pkg)
        pumpUntil { downloads.getProgress(pkg) > 0 }
        bridge.appDownPause(pkg)
        assertEquals(DownloadState.PAUSED, downloads.getState(pkg))
        bridge.appDownContinue(pkg)
        assertEquals(DownloadState.DOWNLOADING, downloads.getState(pkg))
        bridge.appDownCancel(pkg)
        assertEquals(DownloadState.IDLE, downloads.getState(pkg))
        assertFalse(apk.exists())
        awaitRecorded("dot", "sdkAppDownCancel")
        awaitRecorded("dot", "apiAdClickReport") { it.getJSONObject("bis").getString("cuid") == "user-download" }

        bridge.openAndMonitorCpa("mdsdk://cpa?id=1002&name=%E8%BD%BB%E5%90%AC%E5%B0%8F%E8%AF%B4&package_name=$pkg" +
            "&type=1&download_link=http://127.0.0.1:18081/dl/lightread")
        var install: Intent? = null
        pumpUntil { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals(626L, apk.length())
        awaitRecorded("rtb") { it.getJSONArray("event").getString(0) == "download_complete" }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:appDownSuc('$pkg')", shadowOf(web).lastEvaluatedJavascript)
        awaitRecorded("step") { it.getString("adid") == "1002" && it.getString("appId") == PrefKeys.DOWNLOAD_SUCCESS_CODE }

        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DownloadState.INSTALLED, downloads.getState(pkg))
        assertEquals("javascript:appInstall2('$pkg')", shadowOf(web).lastEvaluatedJavascript)

        bridge.taskDetail("""{"task":{"tracking":{"adSource":"news","taskId":"1001"}}}""")
        val other = "http://127.0.0.1:18081/apk/petmatch.apk?slow=1"
        bridge.downloadApkByUrl(other, "萌宠消消乐", "com.petmatch.game")
        bridge.appDownCancel("com.petmatch.game")
        assertNull(RtbTrackHelper.getCached("com.petmatch.game", other))
    }

    @Test
    fun aCpaTaskTheServerHasNoAdForReportsNoImpression() {
        signIn("user-no-rtb")
        val (_, bridge) = openTaskPage()
        val mine = { dot: JSONObject -> dot.getJSONObject("bis").getString("cuid") == "user-no-rtb" }
        bridge.taskDetail("""{"task":{"tracking":{"adSource":"cpa-api","taskId":"1003"}}}""")
        bridge.taskDetail("""{"task":{"tracking":{"adSource":"cpa-api","taskId":"1002"}}}""")
        awaitRecorded("dot", "apiAdImpReport") { it.getJSONObject("bis").getString("taskId") == "1002" && mine(it) }
        val imps = recorded("dot", "apiAdImpReport").let { l -> (0 until l.length()).map { l.getJSONObject(it) } }
        assertEquals(listOf("1002"), imps.filter(mine).map { it.getJSONObject("bis").getString("taskId") })
    }
}
