package xyz.calretra.amps.mediation.ad.splash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.MediationStandIn.find
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.ad.splash.AMPSSplashLoadEventListener
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.config.AMPSRequestParameters
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalreTraMediationSplashAdTest {
    private val events = mutableListOf<String>()

    @Test
    fun aSplashShowsWithSkipAndComplaintButtonsThenClosesAndLoadsTheNextOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationStandIn.initSdk(activity)
        val ad = CalreTraMediationSplashAd(activity, AMPSRequestParameters.Builder().setSpaceId("splash_space").build(), object : AMPSSplashLoadEventListener {
            override fun onAmpsAdLoaded() { events += "load" }
            override fun onAmpsAdFailed(error: AMPSError?) { events += "failed" }
            override fun onAmpsAdShow() { events += "show" }
            override fun onAmpsAdClicked() {}
            override fun onAmpsAdDismiss() { events += "dismiss" }
            override fun onAmpsAdShow(complaintView: View) { events += "complaint button" }
        })
        ad.loadAd()
        waitFor { "load" in events }
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        ad.show(container)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("load", "show", "complaint button"), events)
        assertNotNull(find(container, "跳过 5"))
        assertNotNull(find(container, "投诉"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("dismiss", events.last())
        assertNull(find(container, "投诉"))
        events.clear()
        ad.loadAd()
        assertEquals(listOf("load"), events) // the ad that the dismiss loaded ahead
    }
}
