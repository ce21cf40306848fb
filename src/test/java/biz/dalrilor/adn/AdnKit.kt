package biz.dalrilor.adn

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.MotionEvent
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
import biz.dalrilor.adn.ads.GyroscopeTrigger
import biz.dalrilor.adn.ads.NativeAdView
import biz.dalrilor.adn.ads.PlayEvent
import biz.dalrilor.adn.ads.SensorTrigger
import biz.dalrilor.adn.ads.TriggerAdData
import biz.dalrilor.adn.ads.VideoEventInfo
import biz.dalrilor.adn.ads.VideoListener
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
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

    fun swipe(view: NativeAdView, dy: Float) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 400f, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100f, 400f - dy, 0))
    }

    /** A started GyroscopeTrigger (30 degrees on each axis) on a gyroscope that turn(rate about x, at seconds) moves. */
    fun gyroscope(activity: Activity, reporter: SensorTrigger.Reporter): Pair<GyroscopeTrigger, (Float, Double) -> Unit> {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)
        shadowOf(sensorManager).addSensor(gyroscope)
        val axis = """{"angles":{"normal":"30"},"directions":{"normal":"0"}}"""
        val trigger = GyroscopeTrigger(activity, "t-1")
        trigger.setReporter(reporter)
        trigger.setAdData(TriggerAdData(JSONObject("""{"rotation":{"x":$axis,"y":$axis,"z":$axis}}""")))
        trigger.start()
        return trigger to { x, seconds -> shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(gyroscope).setValues(floatArrayOf(x, 0f, 0f)).setTimestamp((seconds * 1e9).toLong()).build()) }
    }

    /** A VideoListener that keeps the codes of the events it hears. */
    fun recordingVideoListener(codes: MutableList<Int>) = object : VideoListener {
        override fun onVideoEvent(source: VideoEventInfo) {}
        override fun onVideoEvent(event: PlayEvent) { codes += event.eventCode }
        override fun onVideoProgress(event: PlayEvent, progress: Int) {}
        override fun onVideoPosition(event: PlayEvent, position: Int) {}
        override fun onVideoFinished(event: PlayEvent) {}
        override fun onVideoError(event: PlayEvent) {}
        override fun onVideoPrepared(event: PlayEvent) {}
    }

    fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
