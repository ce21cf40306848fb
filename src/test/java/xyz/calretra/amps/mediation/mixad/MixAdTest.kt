package xyz.calretra.amps.mediation.mixad

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.Stubs
import xyz.calretra.amps.AMPSSDK
import xyz.calretra.amps.ad.interstitial.AMPSInterstitialLoadEventListener
import xyz.calretra.amps.ad.reward.AMPSRewardVideoAd
import xyz.calretra.amps.ad.reward.AMPSRewardVideoLoadEventListener
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.config.AMPSRequestParameters
import xyz.calretra.amps.init.AMPSInitConfig
import xyz.calretra.amps.init.inter.IAMPSInitCallback
import xyz.calretra.amps.mediation.ad.interstitial.CalreTraMediationInterstitialOpenApiManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MixAdTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    private fun waitFor(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out; events $events", done())
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun parameters(spaceId: String) = AMPSRequestParameters.Builder().setSpaceId(spaceId).setUserId("u-mix").build()

    @Before
    fun initSdk() {
        Stubs.start()
        AMPSSDK.init(activity, AMPSInitConfig.Builder().setAppId("YOUR_APP_ID").build(), object : IAMPSInitCallback {
            override fun successCallback() { events += "init" }
            override fun failCallback(error: AMPSError) { events += "init failed" }
        })
        waitFor { events.isNotEmpty() }
        assertEquals(listOf("init"), events)
    }

    @Test
    fun aNativeRewardPlaysInTheMixRewardScreenAndRewardsAfterItsCountdown() {
        val ad = AMPSRewardVideoAd(activity, parameters("mix_reward_space"), object : AMPSRewardVideoLoadEventListener {
            override fun onAmpsAdLoad() { events += "load" }
            override fun onAmpsAdCached() {}
            override fun onAmpsAdFailed(error: AMPSError?) { events += "failed" }
            override fun onAmpsAdShow() { events += "show" }
            override fun onAmpsAdRewardArrived(rewardResult: Boolean, rewardMount: Int, extraData: Map<*, *>?) { events += "reward $rewardResult" }
            override fun onAmpsAdDismiss() { events += "dismiss" }
            override fun onAmpsAdVideoClick() {}
            override fun onAmpsAdVideoComplete() {}
            override fun onAmpsAdVideoError() {}
        })
        ad.loadAd()
        waitFor { "load" in events }
        ad.show(activity)
        val intent = shadowOf(activity).nextStartedActivity
        val screen = Robolectric.buildActivity(AMPSMixRewardActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = screen.window.decorView
        assertTrue(find(decor, "示例广告 90010004") != null)
        assertEquals(listOf("init", "load", "show"), events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals("reward true", events.last())
        find(decor, "关闭")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("dismiss", events.last())
        assertTrue(screen.isFinishing)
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
        assertEquals(listOf("init", "load", "show", "dismiss"), events)
        assertFalse(dialog.isShowing)
    }
}
