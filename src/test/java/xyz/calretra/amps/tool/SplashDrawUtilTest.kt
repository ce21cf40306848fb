package xyz.calretra.amps.tool

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import xyz.calretra.amps.adapter.ks.KSDrawAdapter
import xyz.calretra.amps.ad.draw.adapter.AMPSDrawAdAdapterListener
import xyz.calretra.amps.model.AMPSAdapterModel
import xyz.calretra.amps.model.config.response.AdSourceModel
import com.google.gson.Gson
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashDrawUtilTest {
    private fun find(view: View, prefix: String): TextView? = when {
        view is TextView && view.text.startsWith(prefix) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), prefix) }
        else -> null
    }

    @Test
    fun aDrawAdShowsAsASplashWithAFiveSecondSkipCountdown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val source = Gson().fromJson("""{"seatId":"1005","spaceId":"90010003","appId":"ks90010","adType":"6"}""", AdSourceModel::class.java)
        val adapter = KSDrawAdapter()
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AMPSDrawAdAdapterListener::class.java)) { _, _, _ -> null }
        adapter.loadNetworkAd(activity, AMPSAdapterModel(source, "splash", 1), listener as AMPSDrawAdAdapterListener)
        shadowOf(Looper.getMainLooper()).idle()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        val closes = mutableListOf<String>()
        SplashDrawUtil().renderDrawAd(source, activity, adapter.drawListInfo[0], container, 0, 0, object : SplashDrawUtil.AdCallBack {
            override fun adClose() { closes += "close" }
            override fun adShowFailed() { closes += "failed" }
        })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("跳过 5", find(container, "跳过")!!.text.toString())
        assertNotNull(find(container, "广告"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf<String>(), closes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(listOf("close"), closes)
        assertEquals(0, container.childCount)
    }
}
