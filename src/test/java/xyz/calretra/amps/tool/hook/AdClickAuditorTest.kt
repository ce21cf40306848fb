package xyz.calretra.amps.tool.hook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.ad.banner.AMPSBannerLoadEventListener
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.config.AMPSRequestParameters
import xyz.calretra.amps.mediation.ad.banner.CalreTraMediationBannerAd
import xyz.calretra.amps.tool.hook.hooker.AdWindowCallbackProxy

@RunWith(RobolectricTestRunner::class)
class AdClickAuditorTest {
    @Test
    fun aPageStartedAfterATouchOnAShownBannerCountsAsItsClick() {
        // As on a device: the process's ActivityThread is the current one (Robolectric leaves the field unset).
        val threadClass = Class.forName("android.app.ActivityThread")
        val current = threadClass.getDeclaredField("sCurrentActivityThread").apply { isAccessible = true }
        val instrumentation = threadClass.getDeclaredField("mInstrumentation").apply { isAccessible = true }
        val thread = RuntimeEnvironment.getActivityThread()
        val robolectricInstrumentation = instrumentation.get(thread)
        current.set(null, thread)
        try {
            clickOnABannerStartsAPage()
        } finally { // Robolectric ends with its own instrumentation
            instrumentation.set(thread, robolectricInstrumentation)
            current.set(null, null)
        }
    }

    private fun clickOnABannerStartsAPage() {
        val events = mutableListOf<String>()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationStandIn.initSdk(activity)
        val ad = CalreTraMediationBannerAd(activity, AMPSRequestParameters.Builder().setSpaceId("banner_space").build(),
            object : AMPSBannerLoadEventListener {
                override fun onAmpsAdLoaded() { events += "load" }
                override fun onAmpsAdFailed(error: AMPSError?) { events += "failed" }
                override fun onAmpsAdShow() { events += "show" }
                override fun onAmpsAdClicked() { events += "click" }
                override fun onAmpsAdDismiss() { events += "dismiss" }
                override fun onAmpsAdShow(complaintView: View) {}
                override fun onAmpsComplaintSuccess(complaintData: String) {}
            })
        ad.loadAd()
        waitFor { "load" in events }
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        ad.show(container)
        shadowOf(Looper.getMainLooper()).idle()

        val time = SystemClock.uptimeMillis()
        val location = IntArray(2).also { container.getLocationOnScreen(it) }
        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
            location[0] + 5f, location[1] + 5f, 0))
        assertNotNull(AdClickAuditor.getTouchedSessionId()) // the touch hit the shown banner
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://landing.example/"))
        activity.startActivity(page) // the ad source reported no click; the hooked start attributes one
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("load", "show", "click"), events)
        activity.startActivity(page) // once per touch
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("load", "show", "click"), events)

        // another component wraps the proxy, which is then marked inactive: a touch goes through both, once
        val proxy = activity.window.callback as AdWindowCallbackProxy
        val wrapper = object : Window.Callback by proxy {}
        activity.window.callback = wrapper
        proxy.setActive(false)
        AdClickAuditor.clearTouchedSessionId()
        wrapper.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, location[0] + 5f, location[1] + 5f, 0))
        assertNotNull(AdClickAuditor.getTouchedSessionId())
        assertSame(wrapper, activity.window.callback)
        ad.destroy()
    }
}
