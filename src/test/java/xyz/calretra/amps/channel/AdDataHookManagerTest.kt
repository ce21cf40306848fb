package xyz.calretra.amps.channel

import android.content.Context
import com.adgain.sdk.base.models.AdgainAdUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xyz.calretra.amps.MediationStandIn.waitFor
import xyz.calretra.amps.base.AMPSAdapterListener
import xyz.calretra.amps.base.AMPSBaseAdapter
import xyz.calretra.amps.model.AMPSAdapterModel
import xyz.calretra.amps.report.model.request.HookAdInfoModel

@RunWith(RobolectricTestRunner::class)
class AdDataHookManagerTest {
    /** An adapter as a mediation manager holds it, with the given ad object, seat and custom info. */
    private fun adapter(adObject: Any?, seat: String, customInfo: String? = null) = object : AMPSBaseAdapter() {
        override fun load(context: Context, adapterModel: AMPSAdapterModel, listener: AMPSAdapterListener) {}
        override fun getAdapterVersion() = "test"
        override fun getChannelAdObject() = adObject
        override fun getSeatId() = seat
        override fun getMediaCustomExtraJsonInfo() = customInfo
    }

    private fun hook(adapter: AMPSBaseAdapter): List<HookAdInfoModel> {
        var result: List<HookAdInfoModel>? = null
        AdDataHookManager.hookAdData(adapter) { result = it }
        waitFor { result != null }
        return result!!
    }

    @Test
    fun aGainAdIsReadFromTheUnitItHolds() {
        val unit = AdgainAdUnit("Title", "Desc", 120, listOf(AdgainAdUnit.Image("https://img/1.png")), "https://land", "app://open")
        val model = hook(adapter(AdgainAdUnit.Ad(unit), "1010")).single()
        assertEquals(listOf("Title", "Desc"), listOf(model.title, model.desc))
        assertEquals(120, model.price)
        assertEquals(listOf("https://img/1.png"), model.materialUrl)
        assertEquals(listOf("https://land"), model.url)
        assertEquals(listOf("app://open"), model.deepLink)
    }

    @Test
    fun seat6666IsReadFromItsCustomInfoAndOtherAdsGiveNothing() {
        val info = """{"materialInfo":{"imageUrl":"https://i","videoUrl":"https://v","deeplinkUrl":"app://d","landingPageUrl":"https://l"}}"""
        val model = hook(adapter(null, "6666", info)).single()
        assertEquals(listOf("https://i", "https://v"), model.materialUrl)
        assertEquals(listOf("https://l"), model.url)
        assertEquals(listOf("app://d"), model.deepLink)
        assertEquals(emptyList<HookAdInfoModel>(), hook(adapter(null, "1005")))
        assertEquals(emptyList<HookAdInfoModel>(), hook(adapter(Any(), "1005")))
    }
}
