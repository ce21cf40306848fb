package biz.dalrilor.adn

import biz.dalrilor.adn.AdnKit.app
import biz.dalrilor.adn.AdnKit.load
import biz.dalrilor.adn.AdnKit.received
import biz.dalrilor.adn.AdnKit.startSdk
import biz.dalrilor.adn.AdnKit.waitFor
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdConfig
import biz.dalrilor.adn.ad.publish.ASNPInitConfig
import biz.dalrilor.adn.ad.publish.ad.banner.IBannerAdConfig
import biz.dalrilor.adn.ads.AdErrorCode
import biz.dalrilor.adn.ads.AdRequestLoader
import biz.dalrilor.adn.ads.ExpressAdView
import biz.dalrilor.adn.ads.AdType
import biz.dalrilor.adn.ads.UnifiedAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdLoadingTest {
    private fun unified(space: String, timeout: Long = 5000) =
        IUnifiedAdConfig.Builder().setSpaceID(space).setApiKey("app-1").setTimeoutMillion(timeout).build()

    @Test
    fun aPlacementLoadsItsBidsAsAdsAndTheRequestAndItsResultReachTheServers() {
        val sdk = startSdk()
        val ads = load(sdk, AdType.UNIFIED, unified("feed-1")) as List<*>
        val ad = ads.single() as UnifiedAd
        assertEquals("夏日清凉饮品", ad.title)
        assertEquals("立即查看", ad.actionButtonText)

        val request = received("ad").last { it.getString("spaceId") == "feed-1" }
        val body = request.getJSONObject("body")
        assertEquals("u-1", body.getJSONObject("userInfo").getString("userId"))
        assertEquals(app.packageName, body.getJSONObject("appPackageInfo").getString("packageName"))
        assertEquals("feed-1", request.getString("adCodeId"))
        waitFor { received("/v1/report").firstOrNull { it.getString("event") == "request_success" } }
    }

    @Test
    fun anEmptyAnswerIsNoFillAndALateOneServesTheNextLoadFromTheCache() {
        val sdk = startSdk()
        assertEquals(AdErrorCode.ERROR_NO_FILL, load(sdk, AdType.UNIFIED, unified("empty-1")))

        assertEquals(AdErrorCode.ERROR_REQUEST_TIME_OUT, load(sdk, AdType.UNIFIED, unified("slow-1", 500)))
        Thread.sleep(1500) // the late answer arrives and is kept
        val started = System.currentTimeMillis()
        val ads = load(sdk, AdType.UNIFIED, unified("slow-1", 1000)) as List<*>
        assertEquals("慢速广告", (ads.single() as UnifiedAd).title)
        assertTrue(System.currentTimeMillis() - started < 1000)
    }

    @Test
    fun aTestAdComesFromTheAppsAssetInsteadOfTheServer() {
        val sdk = startSdk()
        sdk.init(ASNPInitConfig.Builder("app-1").setTestAd(true).build())
        AdRequestLoader.testAssetName = "adn_test_ad.json"
        try {
            val config = IBannerAdConfig.Builder().setSpaceID("banner-1").setApiKey("app-1").setTimeoutMillion(500).build()
            val ad = (load(sdk, AdType.BANNER, config) as List<*>).single() as ExpressAdView
            assertEquals("test-ad", ad.adId)
        } finally {
            AdRequestLoader.testAssetName = ""
        }
    }
}
