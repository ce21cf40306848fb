package biz.dalrilor.adn

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import biz.dalrilor.adn.ad.publish.ASNPInitConfig
import biz.dalrilor.adn.ads.AdConfigBase
import biz.dalrilor.adn.ads.AdErrorCode
import biz.dalrilor.adn.ads.AdEventData
import biz.dalrilor.adn.ads.AdItem
import biz.dalrilor.adn.ads.AdLoadListener
import biz.dalrilor.adn.ads.AdRequestLoader
import biz.dalrilor.adn.ads.AdType
import biz.dalrilor.adn.ads.ConfigInstance
import biz.dalrilor.adn.ads.ConfigInstanceManager
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.Stubs
import java.net.URL
import java.time.Duration

/** What the SDK's tests share: the stand-in, starting the SDK, loading a placement and waiting on the main looper. */
object AdnKit {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Starts the SDK as a host app does and waits for the config fetch to end. */
    fun startSdk(appId: String = "app-1"): ConfigInstance {
        Stubs.start()
        val sdk = ConfigInstanceManager.getInstance().getSingleInstance(app, appId)
        var status: ConfigInstance.ConfigStatus? = null
        sdk.addListener { _, s, _ -> status = s }
        sdk.init(ASNPInitConfig.Builder(appId).setUserId("u-1").build())
        waitFor { status }
        return sdk
    }

    /** Loads a placement through AdRequestLoader; the result is the ads or the error code. */
    fun load(sdk: ConfigInstance, type: AdType, config: AdConfigBase): Any {
        var result: Any? = null
        val loader = AdRequestLoader(app, config.spaceID, type)
        loader.setAdListener(object : AdLoadListener {
            override fun onAdLoaded(ads: List<AdItem>) { result = ads }
            override fun onAdFailed(errorCode: AdErrorCode) { result = errorCode }
        })
        loader.loadAd(sdk.initConfig, sdk.getConfig(), config, AdEventData())
        return waitFor { result }
    }

    /** What the stand-in has received, of one kind. */
    fun received(kind: String): List<JSONObject> {
        val all = JSONArray(URL("http://127.0.0.1:18083/stub/received").readText())
        return (0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("kind") == kind }.map { it.getJSONObject("body") }
    }

    /** Waits in real time, letting the main looper's clock run along. */
    fun <T : Any> waitFor(value: () -> T?): T {
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
