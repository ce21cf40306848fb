package biz.dalrilor.adn

import android.app.Activity
import android.view.View
import biz.dalrilor.adn.AdnKit.app
import biz.dalrilor.adn.ad.plugin.render.ISPRenderListener
import biz.dalrilor.adn.ad.plugin.render.SPExpressView
import biz.dalrilor.adn.ad.publish.ad.banner.IBannerAdConfig
import biz.dalrilor.adn.ad.publish.ad.unified.UnifiedMediaConfig
import biz.dalrilor.adn.ad.publish.ad.video.IRewardVideoConfig
import biz.dalrilor.adn.ads.AdData2
import biz.dalrilor.adn.ads.AdErrorCode
import biz.dalrilor.adn.ads.AdEvent
import biz.dalrilor.adn.ads.AdEventData
import biz.dalrilor.adn.ads.AdRequestData
import biz.dalrilor.adn.ads.AdType
import biz.dalrilor.adn.ads.AdView
import biz.dalrilor.adn.ads.AdViewAd
import biz.dalrilor.adn.ads.BidResponse
import biz.dalrilor.adn.ads.BindingCallback
import biz.dalrilor.adn.ads.ClickEventHandler
import biz.dalrilor.adn.ads.CreativeInfo
import biz.dalrilor.adn.ads.DeeplinkMonitor.DeeplinkEventType
import biz.dalrilor.adn.ads.DeeplinkState
import biz.dalrilor.adn.ads.InteractiveEvent
import biz.dalrilor.adn.ads.KeyValueCache
import biz.dalrilor.adn.ads.PlayerPool
import biz.dalrilor.adn.ads.PrefsUtil
import biz.dalrilor.adn.ads.SensorRecords
import biz.dalrilor.adn.ads.SingletonManager
import biz.dalrilor.adn.ads.SpUtils
import biz.dalrilor.adn.ads.TimeWindowChecker
import biz.dalrilor.adn.ads.DefaultVideoPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import android.os.Looper
import biz.dalrilor.adn.ads.AdnHttp
import xyz.calretra.common.v2.encrypt.impl.MD5Util

@RunWith(RobolectricTestRunner::class)
class AdRulesTest {
    @Test
    fun formatConfigsKeepTheirSettings() {
        val banner = IBannerAdConfig.Builder().setIntervalSec(30).setTimeoutMillion(800).build()
        assertEquals(30_000L, banner.intervalMillion)
        assertEquals(AdType.BANNER, banner.adType)
        assertEquals(800L, banner.timeoutMillion)
        assertEquals(AdType.VIDEO, IRewardVideoConfig.Builder().build().adType)
        val media = UnifiedMediaConfig.Builder().autoPlayCondition(UnifiedMediaConfig.AUTO_PLAY_WIFI).build()
        assertEquals(UnifiedMediaConfig.AUTO_PLAY_WIFI, media.autoPlayCondition)
        assertTrue(media.isSilentPlay)
        assertFalse(media.renderMediaUI())
    }

    @Test
    fun aBidExpiresRelativeToWhenItWasParsedAndKeysItsEvents() {
        val bid = BidResponse(JSONObject("""{"exp":60000,"event":[{"type":1,"urls":["u"]}],"native":{"items":[{"title":"t"}]}}"""))
        val checker = TimeWindowChecker()
        checker.setStartTime(System.currentTimeMillis())
        assertTrue(checker.isValid(bid))
        checker.setStartTime(System.currentTimeMillis() + 61_000)
        assertFalse(checker.isValid(bid))
        assertFalse(checker.isValid(BidResponse(JSONObject("{}"))))
        assertEquals(MD5Util.md5("""[{"type":1,"urls":["u"]}]"""), bid.getEventKey())
        assertEquals(MD5Util.md5("DEFAULT_EVENT"), BidResponse(JSONObject("{}")).getEventKey())
        assertTrue(bid.hasNativeAd())
    }

    @Test
    fun clicksAndExposuresPassOnlyWithinTheBidsRules() {
        AdnKit.startSdk() // its config's ext turns the window-focus check off
        val handler = SingletonManager.getInstance().getSingleInstance(app, "rules") as ClickEventHandler
        val rules = AdRequestData(JSONObject("""{"clickPolicy":{"visibilityCoverage":50,"triggerType":1,"shakeThreshold":15,"windowFocusMode":0},"delayConfig":{"delay":1000}}"""))
        handler.bindData(rules)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        shadowOf(Looper.getMainLooper()).idle()
        var passed = 0
        val bracket = mutableListOf<String>()
        val listener = object : BindingCallback.StateListener {
            override fun onStart() { passed++; bracket += "start" }
            override fun onEnd() { bracket += "end" }
        }
        val shake = AdEventData().apply {
            eventCode = InteractiveEvent.TriggerType.SHAKE_INTERACTIVE_TRIGGER.eventCode
            sensorData = SensorRecords.SensorData().put(1, SensorRecords.SensorReading(3f, 4f, 0f))
        }
        handler.handleEvent(AdEvent.DeeplinkEventType.AD_CLICK, view, shake, listener)
        assertTrue(rules.clickPolicy.verifyResult.isInvalid)
        shake.sensorData = SensorRecords.SensorData().put(1, SensorRecords.SensorReading(12f, 9f, 0f))
        handler.handleEvent(AdEvent.DeeplinkEventType.AD_CLICK, view, shake, listener)
        assertFalse(rules.clickPolicy.verifyResult.isInvalid)
        assertEquals(1, passed)

        val shown = AdEventData().apply { timestamp = System.currentTimeMillis() }
        handler.handleEvent(AdEvent.DeeplinkEventType.AD_EXPOSURE, view, shown, listener)
        assertEquals(1, passed)
        shown.timestamp -= 1000
        handler.handleEvent(AdEvent.DeeplinkEventType.AD_EXPOSURE, view, shown, listener)
        assertEquals(2, passed)
        assertEquals(listOf("start", "end", "start", "end"), bracket) // each passed event is bracketed
    }

    @Test
    fun aDeepLinkCountsAsFailedOnlyWhenItsLandingPageOpened() {
        val state = DeeplinkState()
        state.onDeeplinkEvent(DeeplinkEventType.INVOKE_DEEPLINK)
        state.onDeeplinkEvent(DeeplinkEventType.DEEPLINK_INVOKE_FAILED)
        assertFalse(state.isDeeplinkFailed)
        state.onDeeplinkEvent(DeeplinkEventType.LANDING_PAGE_INVOKE)
        assertTrue(state.isDeeplinkFailed)
        assertEquals(2, state.deeplinkErrorCode)
        state.onDeeplinkEvent(DeeplinkEventType.APP_INSTALLED)
        assertTrue(state.isAppInstalled)
    }

    @Test
    fun storageHelpersKeepTypedValues() {
        PrefsUtil.putValue(app, "count", 3)
        assertEquals(3, PrefsUtil.getValue<Int>(app, "count", 0))
        assertEquals("none", PrefsUtil.getValue(app, "missing", "none"))
        SpUtils.putLong(app, SpUtils.getBasicSpFile(), "t", 42L)
        assertEquals(42L, SpUtils.getLong(app, SpUtils.getBasicSpFile(), "t", 0L))
        KeyValueCache.getInstance().put("k", 7)
        assertEquals(7, KeyValueCache.getInstance().get("k"))
        KeyValueCache.getInstance().remove("k")
        assertEquals(0, KeyValueCache.getInstance().get("k"))
    }

    @Test
    fun thePlayerPoolFallsBackToTheSystemPlayerAndReusesAnIdleOne() {
        val video = AdnHttp.resolve("https://adn.dalrilor.biz/v.mp4")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(1000, 0))
        val pool = PlayerPool()
        val first = pool.obtainPlayer(app, "ad-1")
        assertTrue(first is DefaultVideoPlayer)
        assertSame(first, pool.obtainPlayer(app, "ad-1".also { first.play(it, video); first.pause() }))
        first.play("ad-1", video)
        assertNotSame(first, pool.obtainPlayer(app, "ad-1"))
        first.release()
        assertEquals(1, pool.mAdVideoPlayerPool.size)
    }

    @Test
    fun aPluginRenderGivesItsViewOrFailsWithoutACreative() {
        val results = mutableListOf<Any>()
        val listener = object : ISPRenderListener {
            override fun adViewRenderSuccess(view: SPExpressView) { results += view }
            override fun adViewRenderFail(code: Int) { results += code }
        }
        val creative = CreativeInfo(JSONObject("""{"title":"插件广告","desc":"d"}"""))
        val data = AdData2("code-1", creative)
        val render = AdViewAd(data).apply { setRenderListener(listener); init(app) }
        val view = render.view as AdView
        assertSame(view, results.single())
        assertEquals(2, view.childCount)
        assertEquals("code-1", render.adCodeId)
        render.destroy()
        assertTrue(data.isDestroyed)
        AdViewAd(AdData2("code-2", null)).apply { setRenderListener(listener); init(app) }
        assertEquals(AdErrorCode.RENDER_FAILED.code, results[1])
    }
}
