package xyz.calretra.amps.report

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.report.model.request.AMPSReportRequestModel
import xyz.calretra.amps.report.model.request.AdModel
import xyz.calretra.amps.report.model.request.EventModel
import xyz.calretra.amps.report.model.request.HookAdInfoModel
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AMPSReportMediationTest {
    /** The analytics batches the mediation stand-in received and decoded. */
    private fun batches() = JSONArray(URL("http://127.0.0.1:18082/stub/analyse").readText()).let { all ->
        (0 until all.length()).map { all.getJSONObject(it) }
    }

    private fun JSONObject.events() = list("simple").mapNotNull { it.optJSONObject("content") }

    private fun JSONObject.list(name: String) = optJSONArray(name)?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } }.orEmpty()

    @Test
    fun initAndAdEventsAreReportedAndAnSdkCrashGoesOutAtTheNextStart() {
        val context = RuntimeEnvironment.getApplication()
        MediationStandIn.initSdk(context)
        val event = EventModel().apply {
            setMediationSpaceId("reported_space")
            setRoundTripTime("1500")
            adInfoList = listOf(HookAdInfoModel().apply { materialUrl = listOf("https://img/1.png"); url = listOf(); deepLink = listOf() })
        }
        AMPSReportMediation.getInstance().reportEvent(AMPSReportRequestModel(event, AdModel("4", "1", "5000")), "2001")
        // the init's start and success events and the ad's event leave together when the batch's timer ends
        fun ours(b: JSONObject) = b.events().firstOrNull { it.optJSONObject("amps")?.optString("space_id") == "reported_space" }
        MediationStandIn.waitFor { batches().any { ours(it) != null } }
        val batch = batches().first { ours(it) != null }
        assertTrue(batch.events().map { it.getString("event_code") }.containsAll(listOf("1001", "1002", "2001")))
        assertEquals("YOUR_APP_ID", batch.getJSONObject("sdkSign").getString("app_id"))
        val ad = ours(batch)!!
        assertEquals("https://img/1.png", ad.getJSONArray("ad_info").getJSONObject(0).getJSONArray("materialUrl").getString(0))
        assertEquals("1500", ad.getString("browse_time"))

        val handler = Thread.getDefaultUncaughtExceptionHandler()!!
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("app's own").apply { stackTrace = arrayOf(StackTraceElement("com.example.App", "run", "App.kt", 1)) })
        handler.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        MediationStandIn.initSdk(context)
        MediationStandIn.waitFor { batches().any { b -> b.list("crash").any { "boom" in it.getString("exception") } } }
        assertTrue(batches().flatMap { it.list("crash") }.none { "app's own" in it.getString("exception") })
    }
}
