package xyz.calretra.amps

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import testsupport.Stubs
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.init.AMPSInitConfig
import xyz.calretra.amps.init.inter.IAMPSInitCallback

/** Test helper: the mediation SDK initialised against its stand-in, and waiting on the main looper. */
object MediationStandIn {
    fun initSdk(context: Context) {
        Stubs.start()
        var result: String? = null
        AMPSSDK.init(context, AMPSInitConfig.Builder().setAppId("YOUR_APP_ID").build(), object : IAMPSInitCallback {
            override fun successCallback() { result = "ok" }
            override fun failCallback(error: AMPSError) { result = error.toString() }
        })
        waitFor { result != null }
        assertTrue(result, result == "ok")
    }

    fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }

    fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
