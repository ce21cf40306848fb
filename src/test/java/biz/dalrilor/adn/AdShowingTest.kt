package biz.dalrilor.adn

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import biz.dalrilor.adn.AdnKit.app
import biz.dalrilor.adn.AdnKit.find
import biz.dalrilor.adn.AdnKit.gyroscope
import biz.dalrilor.adn.AdnKit.load
import biz.dalrilor.adn.AdnKit.received
import biz.dalrilor.adn.AdnKit.recordingVideoListener
import biz.dalrilor.adn.AdnKit.startSdk
import biz.dalrilor.adn.AdnKit.swipe
import biz.dalrilor.adn.AdnKit.waitFor
import biz.dalrilor.adn.ad.publish.ad.banner.IBannerAdConfig
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdBindListener
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedExpressContainer
import biz.dalrilor.adn.ad.publish.ad.unified.view.ASNPUnifiedMediaView
import biz.dalrilor.adn.ads.AdCloseListener
import biz.dalrilor.adn.ads.AdData
import biz.dalrilor.adn.ads.AdErrorCode
import biz.dalrilor.adn.ads.AdInfo
import biz.dalrilor.adn.ads.AdItem
import biz.dalrilor.adn.ads.AdListener
import biz.dalrilor.adn.ads.AdLoadListener
import biz.dalrilor.adn.ads.AdSessionManager
import biz.dalrilor.adn.ads.AdType
import biz.dalrilor.adn.ads.ExpressAdView
import biz.dalrilor.adn.ads.ExpressRenderView
import biz.dalrilor.adn.ads.GestureAdController
import biz.dalrilor.adn.ads.NativeAdView
import biz.dalrilor.adn.ads.RewardClaimListener
import biz.dalrilor.adn.ads.RewardController
import biz.dalrilor.adn.ads.RewardEventHandler
import biz.dalrilor.adn.ads.UnifiedAd
import biz.dalrilor.adn.ads.UnifiedAdImpl
import biz.dalrilor.adn.ads.VideoListener
import biz.dalrilor.adn.ads.VideoListener.VideoEvent.VIDEO_FINISHED
import biz.dalrilor.adn.ads.VideoListener.VideoEvent.VIDEO_PREPARED
import biz.dalrilor.adn.ads.VideoListener.VideoEvent.VIDEO_START
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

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

    /** Loads the container's placement as a host does; onLoaded runs in the load listener, before the ad is seen. */
    private fun loadInto(container: ASNPUnifiedExpressContainer, videoListener: VideoListener? = null, onLoaded: (UnifiedAd) -> Unit = {}): UnifiedAd {
        var loaded: UnifiedAd? = null
        container.loadAd(null, object : AdLoadListener {
            override fun onAdLoaded(ads: List<AdItem>) { loaded = (ads.single() as UnifiedAd).also(onLoaded) }
            override fun onAdFailed(errorCode: AdErrorCode) = throw AssertionError("failed $errorCode")
        }, videoListener)
        return waitFor { loaded }
    }

    @Test
    fun aUnifiedContainerLoadsShowsCountsExposureAndClicksAndClosesThroughFeedback() {
        startSdk()
        val container = ASNPUnifiedExpressContainer(activity, "feed-1")
        val close = Button(activity).apply { text = "x" }
        activity.setContentView(FrameLayout(activity).apply { addView(container); addView(close) })
        val events = mutableListOf<String>()
        val viewEvents = mutableListOf<Pair<View, Int>>()
        val ad = loadInto(container) { ad ->
            ad.setBindAdListener(object : IUnifiedAdBindListener {
                override fun onAdShow() { events += "show" }
                override fun onAdClick() { events += "click" }
                override fun onAdClose() { events += "close" }
            })
            ad.bindNegativeFeedbackView(close, arrayOf("不感兴趣"))
            (ad as UnifiedAdImpl).setCallback { view, code -> viewEvents += view to code }
        }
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
        assertEquals(listOf(container to 1, container to 2, container to 3), viewEvents)
        assertEquals(ad.bidResponse.reqId, AdSessionManager.getInstance().getSingleInstance(app, "app-1").getRequestId("feed-1"))
        waitFor { received("track").firstOrNull { it.getJSONArray("e").getString(0) == "close" } }
    }

    @Test
    fun aSwipeOnTheAdsGestureViewOrATiltClicksItThroughItsRules() {
        startSdk()
        val container = ASNPUnifiedExpressContainer(activity, "feed-1")
        val gestureView = NativeAdView(activity).apply {
            adData = AdData(AdInfo(JSONObject("""{"gesture":{"setting":{"Normal":{"direction":"up","threshold":100}}}}""")))
        }
        activity.setContentView(FrameLayout(activity).apply { addView(container); addView(gestureView) })
        val ad = loadInto(container) as UnifiedAdImpl
        val clicks = mutableListOf<String>()
        ad.setBindAdListener(object : IUnifiedAdBindListener {
            override fun onAdShow() {}
            override fun onAdClick() { clicks += landing()!! }
            override fun onAdClose() {}
        })
        gestureView.setPresenter(GestureAdController(activity, "gesture-ad", false).apply { setView(gestureView); setCallback(ad) })
        swipe(gestureView, 150f)
        assertEquals(listOf("https://shop.example/drinks"), clicks)
        for ((rate, count) in listOf(0.75f to 1, 1f to 2)) { // a tilt of 43 degrees fires, but the bid asks 45; 57 clicks
            val (trigger, turn) = gyroscope(activity, ad)
            turn(0f, 1.0)
            Thread.sleep(60)
            turn(rate, 2.0)
            assertTrue(trigger.isBlocked)
            assertEquals(count, clicks.size)
        }
        assertEquals("https://shop.example/drinks", clicks.last())
    }

    @Test
    fun aVideoCreativePlaysInTheMediaViewAndTellsTheHostsVideoListener() {
        startSdk()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val container = ASNPUnifiedExpressContainer(activity, "video-1")
        val media = ASNPUnifiedMediaView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(container); addView(media) })
        val events = mutableListOf<Int>()
        val ad = loadInto(container, recordingVideoListener(events))
        ad.bindAdToMediaView(activity, media)
        assertTrue(media.getChildAt(0) is SurfaceView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(listOf(VIDEO_PREPARED, VIDEO_START, VIDEO_FINISHED).map { it.eventCode }, events)
    }
}
