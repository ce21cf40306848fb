package biz.dalrilor.adn

import biz.dalrilor.adn.AdnKit.app
import biz.dalrilor.adn.AdnKit.load
import biz.dalrilor.adn.AdnKit.received
import biz.dalrilor.adn.AdnKit.startSdk
import biz.dalrilor.adn.AdnKit.waitFor
import biz.dalrilor.adn.ad.publish.ad.unified.IUnifiedAdConfig
import biz.dalrilor.adn.ads.AdConfigResponse
import biz.dalrilor.adn.ads.AdManager
import biz.dalrilor.adn.ads.BetaTestConfig
import biz.dalrilor.adn.ads.AdType
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.calretra.common.v2.beta.BetaTestManager

@RunWith(RobolectricTestRunner::class)
class SdkConfigTest {
    private fun installed(records: JSONArray) =
        (0 until records.length()).associate { records.getJSONObject(it).let { r -> r.getString("appKey") to r.getBoolean("installed") } }

    @Test
    fun aFetchedConfigStartsTheBetaPlanAndTheInstalledAppReport() {
        val beta = AdManager.getInstance().getSingleInstance(app, "beta-key") as BetaTestConfig
        beta.register()
        beta.addId("device-1")
        assertEquals("[\"device-1\"]", beta.toJsonArray().toString())

        val sdk = startSdk("app-stats") // the stand-in gives this app the install policy that reports
        assertEquals("wide", sdk.getConfig().getSpaceStrategyValue("feed-1"))
        assertTrue(BetaTestManager.getInstance().getSingleInstance(app, "beta-key").isInBeta("device-1"))
        val report = waitFor { received("/v1/stats/installs").lastOrNull() }
        assertEquals(mapOf("self" to true, "absent" to false), installed(report.getJSONArray("records")))
    }

    @Test
    fun theStartSyncsTheInstalledAppsIntoTheAdRequests() {
        val sdk = startSdk()
        val config = IUnifiedAdConfig.Builder().setSpaceID("feed-1").setApiKey("app-1").build()
        val apps = waitFor { // the sync runs beside the first loads
            load(sdk, AdType.UNIFIED, config)
            received("ad").last().getJSONObject("body").getJSONObject("appListInfo").optJSONArray("installedApps")
        }
        assertEquals(mapOf("self" to true, "absent" to false), installed(apps))
    }

    @Test
    fun aMergeTakesTheOtherConfigsPartsAndRenewsTheDeepCopy() {
        val config = AdConfigResponse(JSONObject("""{"requestUrl":{"url":"https://a/ad"},"update":{"url":"https://a/cfg"}}"""))
        val before = config.deepCopy()
        config.mergeFrom(AdConfigResponse(JSONObject("""{"requestUrl":{"url":"https://b/ad"}}""")))
        assertEquals("https://b/ad", config.requestUrl)
        assertEquals("https://a/cfg", config.updateUrl)
        val after = config.deepCopy()
        assertNotSame(before, after)
        assertEquals("https://b/ad", after.requestUrl)
        assertEquals("", config.getSpaceStrategyValue("none"))
    }
}
