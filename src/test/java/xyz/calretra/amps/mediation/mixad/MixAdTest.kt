package xyz.calretra.amps.mediation.mixad

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import xyz.calretra.amps.MediationStandIn.find
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.MediationStandIn
import xyz.calretra.amps.ad.interstitial.AMPSInterstitialLoadEventListener
import xyz.calretra.amps.ad.reward.AMPSRewardVideoAd
import xyz.calretra.amps.ad.reward.AMPSRewardVideoLoadEventListener
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.config.AMPSRequestParameters
import xyz.calretra.amps.mediation.ad.interstitial.CalreTraMediationInterstitialOpenApiManager
import xyz.calretra.amps.tool.widget.AMPSMixRewardLayoutView
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MixAdTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    private fun layoutIn(view: View): AMPSMixRewardLayoutView? = view as? AMPSMixRewardLayoutView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { layoutIn(group.getChildAt(it)) } }

    private val rewardListener = object : AMPSRewardVideoLoadEventListener {
        override fun onAmpsAdLoad() { events += "load" }
        override fun onAmpsAdCached() {}
        override fun onAmpsAdFailed(error: AMPSError?) { events += "failed ${error?.code}" }
        override fun onAmpsAdShow() { events += "show" }
        override fun onAmpsAdRewardArrived(rewardResult: Boolean, rewardMount: Int, extraData: Map<*, *>?) { events += "reward $rewardResult" }
        override fun onAmpsAdDismiss() { events += "dismiss" }
        override fun onAmpsAdVideoClick() {}
        override fun onAmpsAdVideoComplete() {}
        override fun onAmpsAdVideoError() {}
    }

    private fun parameters(spaceId: String) = AMPSRequestParameters.Builder().setSpaceId(spaceId).setUserId("u-mix").build()

    @Before
    fun initSdk() = MediationStandIn.initSdk(activity)

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's graphics mode, where the image loader decodes real bitmaps
    fun aNativeRewardPlaysInTheMixRewardScreenAndRewardsAfterItsCountdown() {
        // Robolectric's native runtime fills its JNI class table on first use with whichever thread's
        // JNIEnv was stored last, so two image decodes that start it together can abort the JVM;
        // a first decode on this thread fills it.
        BitmapFactory.decodeFile(File.createTempFile("first-decode", ".png").path)
        val ad = AMPSRewardVideoAd(activity, parameters("mix_reward_space"), rewardListener)
        ad.loadAd()
        waitFor { "load" in events }
        ad.show(activity)
        val intent = shadowOf(activity).nextStartedActivity
        val screen = Robolectric.buildActivity(AMPSMixRewardActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = screen.window.decorView
        assertTrue(find(decor, "示例广告 90010004") != null)
        val layout = layoutIn(decor)!! // the ad's image, over a blurred copy of it
        waitFor { layout.bgImage.drawable is BitmapDrawable && layout.bgBlurImage.drawable is BitmapDrawable }
        for (image in listOf(layout.bgImage, layout.bgBlurImage)) {
            assertEquals(0xFFD9822B.toInt(), (image.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        }
        assertEquals(listOf("load", "show"), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("reward true", events.last())
        find(decor, "关闭")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("dismiss", events.last())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aClientSideRewardVideoWithoutABidStepStillFillsItsSpace() {
        val ad = AMPSRewardVideoAd(activity, parameters("c2s_reward_space"), rewardListener)
        ad.loadAd() // its C2S source gives its price only with its load, so it loads in the waterfall
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("load"), events)
    }

    @Test
    fun aNativeInterstitialShowsInATransparentDialogUntilClosed() {
        val manager = CalreTraMediationInterstitialOpenApiManager(activity, parameters("mix_interstitial_space"), object : AMPSInterstitialLoadEventListener {
            override fun onAmpsAdLoaded() { events += "load" }
            override fun onAmpsAdClicked() { events += "click" }
            override fun onAmpsAdFailed(error: AMPSError?) { events += "failed" }
            override fun onAmpsAdShow() { events += "show" }
            override fun onAmpsAdDismiss() { events += "dismiss" }
            override fun onAmpsSkippedAd() {}
            override fun onAmpsVideoPlayStart() {}
            override fun onAmpsVideoPlayEnd() {}
        })
        manager.loadAd()
        waitFor { "load" in events }
        manager.show(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val decor = dialog.window!!.decorView
        assertTrue(find(decor, "示例广告 90010005") != null)
        find(decor, "关闭")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("load", "show", "dismiss"), events)
        assertFalse(dialog.isShowing)
    }
}
