package biz.dalrilor.adn

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import biz.dalrilor.adn.AdnKit.gyroscope
import biz.dalrilor.adn.AdnKit.recordingVideoListener
import biz.dalrilor.adn.AdnKit.swipe
import biz.dalrilor.adn.ads.ActivityLifecycleMonitor
import biz.dalrilor.adn.ads.AdCallback
import biz.dalrilor.adn.ads.AdData
import biz.dalrilor.adn.ads.AdInfo
import biz.dalrilor.adn.ads.AutoSwitchView
import biz.dalrilor.adn.ads.BaseData
import biz.dalrilor.adn.ads.DelayedVisibilityView
import biz.dalrilor.adn.ads.DisplayPresenter
import biz.dalrilor.adn.ads.ExpressRootView
import biz.dalrilor.adn.ads.GestureAdController
import biz.dalrilor.adn.ads.NativeAdView
import biz.dalrilor.adn.ads.RenderContainer
import biz.dalrilor.adn.ads.RewardClaimView
import biz.dalrilor.adn.ads.RewardClickTracker
import biz.dalrilor.adn.ads.RippleEffectView
import biz.dalrilor.adn.ads.SlideHandView
import biz.dalrilor.adn.ads.VideoListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdViewsTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun aSwipeUpFarEnoughClicksTheAdAndThenNeedsTheCoolingDistance() {
        val info = AdInfo(JSONObject("""{"actionType":"open","interactionType":"swipe","spaceId":"s","mediaId":"m",
            "gesture":{"setting":{"Normal":{"direction":"up","threshold":100},"Cooling":{"direction":"up","threshold":300}}}}"""))
        val view = NativeAdView(activity).apply { adData = AdData(info) }
        activity.setContentView(view)
        val codes = mutableListOf<Int>()
        val controller = GestureAdController(activity, "code-1", false).apply {
            setView(view)
            setCallback(AdCallback { _, code -> codes += code })
        }
        view.setPresenter(controller)
        assertEquals("open", view.actionType)
        swipe(view, 50f)
        assertEquals(emptyList<Int>(), codes)
        swipe(view, 150f)
        assertEquals(listOf(5), codes)
        controller.refreshState()
        swipe(view, 150f)
        swipe(view, 350f)
        assertEquals(listOf(5, 5), codes)
    }

    @Test
    fun tiltingPastTheLimitFiresTheGyroscopeTrigger() {
        val fired = mutableListOf<Float>()
        val (trigger, turn) = gyroscope(activity) { code, x, _, _, _, _, _ -> if (code == 4) fired += x }
        turn(0f, 1.0)
        Thread.sleep(60)
        turn(0.3f, 1.5) // 8.6 degrees
        Thread.sleep(60)
        assertTrue(fired.isEmpty())
        turn(1f, 2.0) // 37 degrees in all
        assertEquals(1, fired.size)
        assertTrue(fired[0] >= 30f)
        assertTrue(trigger.isBlocked)
    }

    @Test
    fun aSlideHintAndARippleAnimateOnceShown() {
        val hand = SlideHandView(activity)
        val ripple = RippleEffectView(activity).apply { setEffectType(RippleEffectView.TYPE_SWEEP); setRepeat(true) }
        activity.setContentView(FrameLayout(activity).apply {
            addView(hand, FrameLayout.LayoutParams(200, 300))
            addView(ripple, FrameLayout.LayoutParams(300, 100))
        })
        ripple.startEffect()
        idle(100)
        val firstRun = hand.slideAnimator
        val firstSweep = ripple.animator
        assertTrue(firstRun != null && firstSweep != null)
        idle(2100) // each plays, pauses and starts again
        assertTrue(hand.slideAnimator !== firstRun)
        assertTrue(ripple.animator !== firstSweep)
    }

    @Test
    fun aCarouselSlidesOnByItselfAndAfterATapAndTellsItsListener() {
        val carousel = AutoSwitchView(activity)
        repeat(3) { i -> carousel.addItemView(TextView(activity).apply { text = "slide $i" }) }
        val events = mutableListOf<Int>()
        carousel.dispatchEvent(recordingVideoListener(events))
        activity.setContentView(carousel, FrameLayout.LayoutParams(300, 200))
        idle(100)
        carousel.setVideoCountDown(5000)
        carousel.startPlayback()
        idle(3600)
        assertEquals(1, carousel.currentIndex)
        assertTrue(events.contains(VideoListener.VideoEvent.VIDEO_PROCESS.eventCode))
        carousel.performClick() // a tap shows the next slide at once, and the slides go on from there
        idle(600)
        assertEquals(2, carousel.currentIndex)
        idle(7000)
        assertEquals(1, carousel.currentIndex)
    }

    @Test
    fun aDisplayedRenderContainerStartsItsRootWhoseCloseButtonAppearsAfterItsDelay() {
        val root = ExpressRootView(activity)
        val close = DelayedVisibilityView(activity)
        root.addView(close)
        close.setExpressRoot(root)
        close.setShowDelay(2000)
        val container = RenderContainer(activity, AdData(null))
        container.addView(root)
        container.bindRootContainer(root)
        var displayed = false
        container.setPresenter(object : DisplayPresenter {
            override fun onDisplay() { displayed = true }
            override fun bindAd(ad: AdInfo) {}
            override fun onAttached() {}
            override fun onDetached() {}
            override fun resume() {}
            override fun pause() {}
        })
        activity.setContentView(container)
        container.onDisplay()
        assertTrue(displayed)
        idle(1100)
        assertEquals(View.GONE, close.visibility)
        idle(1100)
        assertEquals(View.VISIBLE, close.visibility)
    }

    @Test
    fun theRewardCardShowsTheAdAndItsCountdown() {
        val data = BaseData(JSONObject("""{"title":"t","desc":"去看看","rewardClickDuration":15,"complianceEnabled":true,
            "compliance":{"appName":"好物","developer":"某公司","version":"1.0","size":"12MB","privacyUrl":"https://shop.example/privacy"}}"""))
        val host = FrameLayout(activity).also { activity.setContentView(it) }
        val card = RewardClaimView(activity)
        card.bindAd(data, host, null)
        val open = card.findViewById<TextView>(R.id.stl_bsyad_plg_tv_reward_open)!!
        assertEquals("好物", card.findViewById<TextView>(R.id.stl_bsyad_plg_tv_reward_title)!!.text)
        assertEquals("好物 | 某公司 | V1.0 | 12MB", (card.complianceView.getChildAt(0) as TextView).text)
        assertEquals("隐私 https://shop.example/privacy", (card.complianceView.getChildAt(1) as TextView).text)
        assertEquals("点击浏览15秒领取奖励", open.text)
        card.updateCountdown(5)
        assertEquals("再浏览5秒领取奖励", open.text)
        card.reset()
        assertEquals("恭喜获得奖励", open.text)
        var clicked = false
        card.clickHandler = biz.dalrilor.adn.ads.BaseView.ClickHandler { _, _ -> clicked = true }
        open.performClick()
        assertTrue(clicked)
    }

    @Test
    fun timeOnTheLandingPageEarnsTheRewardOnceItReachesTheLimit() {
        val tracker = RewardClickTracker().apply { setLimit(10); setRequestId("r-1") }
        val results = mutableListOf<Any>()
        tracker.setRewardCallback { ok, _, _ -> results += ok }
        tracker.setCountdownCallback { left, _, _ -> results += left }
        tracker.start()
        ActivityLifecycleMonitor.INSTANCE.enterLandingPage()
        SystemClock.sleep(4000)
        tracker.onWindowFocusChanged(true)
        tracker.start()
        ActivityLifecycleMonitor.INSTANCE.enterLandingPage()
        SystemClock.sleep(7000)
        tracker.onWindowFocusChanged(true)
        assertEquals(listOf<Any>(6, true), results)
        tracker.release()
    }
}
