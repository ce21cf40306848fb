package com.drabevia.sdk.mduisdk

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.drabevia.sdk.mduisdk.shouguan.MdJavaScriptInterface
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Stubs
import unnamed.AdSdkHelper
import java.net.URL

/** Helpers of the task-wall tests: the SDK's callbacks arrive on worker threads and on the main looper. */
object TaskWallTesting {
    val app get() = RuntimeEnvironment.getApplication()

    /** Starts the stand-ins and signs the SDK in for this user (as the app does before its first list). */
    fun signIn(user: String) {
        Stubs.start()
        check(await { AdSdkHelper.fetchAdList(app, user) }.isNotEmpty())
    }

    const val TASK_PAGE = "http://127.0.0.1:18081/pages/task.html"

    /** Opens the task page as a page's bridge call does (AsoWebViewActivity.launch), with its bridge. */
    fun openTaskPage(title: String = "推荐任务"): Pair<AsoWebViewActivity, MdJavaScriptInterface> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        AsoWebViewActivity.launch(host, TASK_PAGE, title)
        val activity = Robolectric.buildActivity(AsoWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val bridge = shadowOf(activity.requireViewById<WebView>(R.id.web_view)).getJavascriptInterface("myzdJsBridge")
        return activity to bridge as MdJavaScriptInterface
    }

    /** Runs the main looper until done() holds. */
    fun pumpUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < until) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    fun <T> await(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.Unconfined) { block() }
        pumpUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    /** What the task-wall stand-in recorded of that kind (dot, rtb, step, monitor, ...). */
    fun recorded(kind: String, action: String? = null): JSONArray {
        val query = "kind=$kind" + (action?.let { "&action=$it" } ?: "")
        return JSONObject(URL("http://127.0.0.1:18081/stub/events?$query").readText()).getJSONObject("data").getJSONArray("list")
    }

    /** Waits until the stand-in holds a record that matches. */
    fun awaitRecorded(kind: String, action: String? = null, match: (JSONObject) -> Boolean = { true }): JSONObject {
        var found: JSONObject? = null
        pumpUntil {
            val list = recorded(kind, action)
            found = (0 until list.length()).map { list.getJSONObject(it) }.lastOrNull(match)
            found != null
        }
        return found!!
    }
}
