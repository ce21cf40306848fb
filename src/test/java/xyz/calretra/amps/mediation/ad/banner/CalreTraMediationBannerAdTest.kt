package xyz.calretra.amps.mediation.ad.banner

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.MediationStandIn.find
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.ad.banner.AMPSBannerLoadEventListener
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.config.AMPSRequestParameters
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CalreTraMediationBannerAdTest {
    private val events = mutableListOf<String>()
    private val listener = object : AMPSBannerLoadEventListener {
        override fun onAmpsAdLoaded() { events += "load" }
        override fun onAmpsAdFailed(error: AMPSError?) { events += "failed ${error?.code}" }
        override fun onAmpsAdShow() { events += "show" }
        override fun onAmpsAdClicked() { events += "click" }
        override fun onAmpsAdDismiss() { events += "dismiss" }
        override fun onAmpsAdShow(complaintView: View) { events += "complaint button" }
        override fun onAmpsComplaintSuccess(complaintData: String) { events += "complaint filed" }
    }

    @Test
    fun aBannerLoadsShowsWithItsComplaintButtonAndTakesAPreloadedAdNext() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationStandIn.initSdk(activity)
        val ad = CalreTraMediationBannerAd(activity, AMPSRequestParameters.Builder().setSpaceId("banner_space").build(), listener)
        ad.show(FrameLayout(activity))
        assertEquals(listOf("failed 10005"), events) // nothing loaded yet
        events.clear()
        ad.loadAd()
        waitFor { "load" in events }
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        ad.show(container)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("load", "show", "complaint button"), events)
        find(container, "广告")!!.performClick()
        find(container, "投诉")!!.performClick()
        waitFor { "complaint filed" in events }
        assertEquals("click", events[3])

        events.clear()
        ad.preload()
        shadowOf(Looper.getMainLooper()).idle()
        ad.loadAd()
        assertEquals(listOf("load"), events) // at once: the preloaded ad
        ad.destroy()
    }

    @Test
    fun theBiddingSourcesBidAndTheBestPriceLoadsAndHearsOfItsWin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationStandIn.initSdk(activity)
        val ad = CalreTraMediationBannerAd(activity, AMPSRequestParameters.Builder().setSpaceId("bidding_banner_space").build(), listener)
        ad.loadAd()
        waitFor { "load" in events }
        // the server-side source bids 50 over its floor of 400 and beats the client-side source's 300
        val standInLog = File(System.getProperty("java.io.tmpdir"), "mediation_server.py.log")
        waitFor { Regex("server-side bid \\w+ won at 450").containsMatchIn(standInLog.readText()) }
        ad.destroy()
    }
}
