package xyz.calretra.amps.tool.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.MediationStandIn.find
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener
import xyz.calretra.amps.control.cache.AMPSCacheController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AMPSNativeEstimatePeakViewTest {
    private fun description(view: View): String? = when {
        view is TextView && view.text.startsWith("占位广告") -> view.text.toString()
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { description(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theViewShowsAKeptAdEveryFiveSecondsWhileVisible() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val cache = AMPSCacheController.getInstance().estimatePeakCache
        cache.destroy() // a fresh start: an earlier test's looper, and with it the cache's schedule, is gone
        MediationStandIn.initSdk(activity)
        waitFor { cache.getCacheCount("7", "native_space", "1005") == 2 }
        val closed = mutableListOf<View>()
        val view = AMPSNativeEstimatePeakView(activity, "native_space", object : AMPSNativeAdExpressListener {
            override fun onRenderSuccess(view: View, width: Float, height: Float) {}
            override fun onRenderFail(view: View?, msg: String, code: Int) {}
            override fun onAdClosed(view: View) { closed += view }
            override fun onAdShow() {}
            override fun onAdClicked() {}
        })
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        val first = description(view)
        assertNotNull(first)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100))
        assertNotEquals(first, description(view))
        find(view, "×")!!.performClick()
        assertEquals(listOf<View>(view), closed)
    }
}
