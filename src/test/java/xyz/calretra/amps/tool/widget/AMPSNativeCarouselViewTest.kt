package xyz.calretra.amps.tool.widget

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.MediationStandIn.find
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.ad.nativead.adapter.AMPSNativeAdExpressListener
import xyz.calretra.amps.ad.nativead.inter.AMPSNativeAdExpressInfo
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.config.AMPSRequestParameters
import xyz.calretra.amps.model.config.response.NativeCarouselConfigModel
import xyz.calretra.amps.tool.carousel.AMPSNativeCarouselAdProvider
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AMPSNativeCarouselViewTest {
    private val events = mutableListOf<String>()

    private fun description(view: View): String? = when {
        view is TextView && view.text.startsWith("占位广告") -> view.text.toString()
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { description(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theCarouselTurnsToANewAdEachIntervalUntilTheMaximum() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MediationStandIn.initSdk(activity)
        val provider = AMPSNativeCarouselAdProvider(activity, AMPSRequestParameters.Builder().setSpaceId("native_space").build(), 2)
        var first: AMPSNativeAdExpressInfo? = null
        provider.setCallback(object : AMPSNativeCarouselAdProvider.CarouselAdCallback {
            override fun onCarouselAdLoaded(adExpressInfo: AMPSNativeAdExpressInfo) { first = adExpressInfo }
            override fun onCarouselAdFailed(error: AMPSError) {}
            override fun onMaxCountReached() {}
        })
        provider.requestNextAd()
        waitFor { first != null }
        val listener = object : AMPSNativeAdExpressListener {
            override fun onRenderSuccess(view: View, width: Float, height: Float) {}
            override fun onRenderFail(view: View?, msg: String, code: Int) {}
            override fun onAdClosed(view: View) { events += "closed" }
            override fun onAdShow() { events += "show" }
            override fun onAdClicked() {}
            override fun onAdShow(complaintView: View) { events += "complaint button" }
        }
        val carousel = AMPSNativeCarouselView(activity, provider, first, NativeCarouselConfigModel(3000, 0, 500), listener)
        first!!.setAMPSNativeAdExpressListener(object : AMPSNativeAdExpressListener by listener {
            override fun onRenderSuccess(view: View, width: Float, height: Float) { carousel.addView(view) }
        })
        first!!.render()
        activity.setContentView(carousel)
        shadowOf(Looper.getMainLooper()).idle()
        val firstText = description(carousel)!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        waitFor { description(carousel) != firstText }
        assertEquals(listOf("show", "show", "complaint button"), events) // the button comes with the carousel's own ads
        assertEquals(1, (0 until carousel.childCount).count { find(carousel.getChildAt(it), "投诉") != null })
        val secondText = description(carousel)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        assertEquals(secondText, description(carousel)) // two ads at most
        find(carousel, "×")!!.performClick()
        assertTrue("closed" in events)
        (carousel.parent as ViewGroup).removeView(carousel) // its detach takes its complaint button away, not itself
        assertEquals(null, find(carousel, "投诉"))
    }
}
