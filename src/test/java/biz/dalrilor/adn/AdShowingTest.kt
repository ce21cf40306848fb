package biz.dalrilor.adn

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.FrameLayout
import biz.dalrilor.adn.AdnKit.app
import biz.dalrilor.adn.AdnKit.find
import biz.dalrilor.adn.AdnKit.load
import biz.dalrilor.adn.AdnKit.received
import biz.dalrilor.adn.AdnKit.startSdk
import biz.dalrilor.adn.AdnKit.waitFor
import biz.dalrilor.adn.ad.publish.ad.banner.IBannerAdConfig
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdBindListener
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedExpressContainer
import biz.dalrilor.adn.ads.AdCloseListener
import biz.dalrilor.adn.ads.AdErrorCode
import biz.dalrilor.adn.ads.AdItem
import biz.dalrilor.adn.ads.AdListener
import biz.dalrilor.adn.ads.AdLoadListener
import biz.dalrilor.adn.ads.AdSessionManager
import biz.dalrilor.adn.ads.AdType
import biz.dalrilor.adn.ads.ExpressAdView
import biz.dalrilor.adn.ads.ExpressRenderView
import biz.dalrilor.adn.ads.RewardClaimListener
import biz.dalrilor.adn.ads.RewardController
import biz.dalrilor.adn.ads.RewardEventHandler
import biz.dalrilor.adn.ads.UnifiedAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdShowingTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun landing(): String? = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun anExpressAdShowsReportsItsEventsAndGrantsItsReward() {
        val sdk = startSdk()
        val config = IBannerAdConfig.Builder().setIntervalSec(30).setSpaceID("banner-1").setApiKey("app-1").build()
        val ad = (load(sdk, AdType.BANNER, config) as List<*>).single() as ExpressAdView
        val events = mutableListOf<String>()
        ad.setAdListener(object : AdListener {
            override fun onAdProgress(progress: Int) {}
            override fun onAdShow() { events += "show" }
            override fun onAdClose() { events += "close" }
            override fun onAdClick() { events += "click" }
        })
        ad.setRewardCallback { events += "reward" }
        val codes = mutableListOf<Int>()
        ad.setCallback { _, code -> codes += code }

        val view = ad.createAdView("express", 0, null, null) as ExpressRenderView
        activity.setContentView(view)
        view.performClick()
        assertEquals("https://shop.example/gift", landing())
        AdCloseListener("req").onClick(view.getChildAt(0), 0)
        RewardClaimListener().apply { bindController(RewardController(ad.rewardHandler)) }
            .onEvent(RewardEventHandler.RewardEventType.REWARD_CLAIM_EVENT, view, 0)
        assertEquals(listOf("show", "click", "close", "reward"), events)
        assertEquals(listOf(1, 2, 3), codes)
        assertEquals(ad.bidResponse.reqId, AdSessionManager.getInstance().getSingleInstance(app, "app-1").getRequestId("banner-1"))
        waitFor { received("track").firstOrNull { it.getJSONArray("e").getString(0) == "click" } }
    }

    @Test
    fun aUnifiedContainerLoadsShowsCountsExposureAndClicksAndClosesThroughFeedback() {
        startSdk()
        val container = ASNPUnifiedExpressContainer(activity, "feed-1")
        val close = Button(activity).apply { text = "x" }
        activity.setContentView(FrameLayout(activity).apply { addView(container); addView(close) })
        val events = mutableListOf<String>()
        container.loadAd(null, object : AdLoadListener {
            override fun onAdLoaded(ads: List<AdItem>) {
                val ad = ads.single() as UnifiedAd
                ad.setBindAdListener(object : IUnifiedAdBindListener {
                    override fun onAdShow() { events += "show" }
                    override fun onAdClick() { events += "click" }
                    override fun onAdClose() { events += "close" }
                })
                ad.bindNegativeFeedbackView(close, arrayOf("不感兴趣"))
            }
            override fun onAdFailed(errorCode: AdErrorCode) { events += "failed $errorCode" }
        }, null)
        waitFor { events.firstOrNull() }
        assertEquals(listOf("show"), events)
        assertEquals("夏日清凉饮品", (find(container, "夏日清凉饮品") as android.widget.TextView).text)

        container.performClick()
        assertEquals("https://shop.example/drinks", landing())
        close.performClick()
        val reason = find(ShadowDialog.getLatestDialog().window!!.decorView, "不感兴趣")!!
        reason.performClick()
        waitFor { events.getOrNull(2) }
        assertEquals(listOf("show", "click", "close"), events)
        assertEquals("不感兴趣", received("/v1/feedback").last().getString("reason"))
    }
}
