package xyz.calretra.amps.adapter.ks

import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Stubs
import xyz.calretra.amps.ad.banner.adapter.AMPSBannerAdAdapterListener
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapterListener
import xyz.calretra.amps.base.AMPSBaseAdapter
import xyz.calretra.amps.base.AMPSBidResult
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.inner.AMPSAdBiddingListener
import xyz.calretra.amps.model.AMPSAdapterModel
import xyz.calretra.amps.model.config.response.AdSourceModel
import com.google.gson.Gson
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class KSAdaptersTest {
    private val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private var bid = -1

    private val listener = object : AMPSBannerAdAdapterListener, AMPSDrawAdAdapterListener, AMPSAdBiddingListener {
        override fun onAdLoad(adapter: AMPSBaseAdapter) { events += "load" }
        override fun onAdFailed(adapter: AMPSBaseAdapter, error: AMPSError) { events += "fail ${error.code}" }
        override fun onAdShow(adapter: AMPSBaseAdapter) { events += "show" }
        override fun onAdClicked(adapter: AMPSBaseAdapter) { events += "click" }
        override fun onAdDismiss(adapter: AMPSBaseAdapter) { events += "dismiss" }
        override fun onAdShowFailed(adapter: AMPSBaseAdapter, error: AMPSError) { events += "show failed" }
        override fun onBiddingSuccess(adapter: AMPSBaseAdapter, ecpm: Int) { bid = ecpm }
        override fun onBiddingFail(adapter: AMPSBaseAdapter, error: AMPSError) { events += "bid failed" }
    }

    private fun model(adType: String, bidding: String, adCount: Int = 1) = AMPSAdapterModel(Gson().fromJson(
        """{"seatId":"1005","spaceId":"90010002","appId":"ks90010","adType":"$adType","biddingType":"$bidding","ecpm":100,
           "serverUrl":"https://amps.calretra.xyz/v1/s2s/ks/bid"}""", AdSourceModel::class.java), "space", adCount)

    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aClientSideBannerBidsItsPriceShowsAtTheScreenWidthAndHearsItsWin() {
        val adapter = KSBannerAdapter()
        adapter.startBid(activity, model("4", "C2S"), listener)
        idleUntil { bid >= 0 }
        assertEquals(300, bid)
        adapter.loadNetworkAd(activity, model("4", "C2S"), listener)
        val container = FrameLayout(activity)
        activity.setContentView(container)
        adapter.showAd(container)
        shadowOf(Looper.getMainLooper()).idle()
        val width = container.getChildAt(0).layoutParams.width
        assertEquals((width / 6.4f).roundToInt(), container.getChildAt(0).layoutParams.height)
        container.getChildAt(0).performClick()
        assertEquals(listOf("load", "show", "click"), events)
        adapter.sendWinNotice(AMPSBidResult(300, "1005"))
        assertEquals(300, adapter.mediaExtraInfo["bidEcpm"])
    }

    @Test
    fun aServerSideBannerBidsAboveTheFloorThenLoadsWithItsBid() {
        Stubs.start()
        val adapter = KSBannerAdapter()
        adapter.startBid(activity, model("4", "S2S"), listener)
        idleUntil { bid >= 0 || events.isNotEmpty() }
        assertEquals(150, bid)
        adapter.loadNetworkAd(activity, model("4", "S2S"), listener)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("load"), events)
        assertTrue(adapter.isValid)
    }

    @Test
    fun aDrawAdapterLoadsTheRequestedNumberOfAds() {
        val adapter = KSDrawAdapter()
        adapter.loadNetworkAd(activity, model("6", "WF", 3), listener)
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("load"), events)
        assertEquals(3, adapter.drawListInfo.size)
        adapter.destroy()
        assertEquals(0, adapter.drawListInfo.size)
    }
}
