package xyz.calretra.common.v2.image.loader

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import xyz.calretra.amps.MediationStandIn.waitFor
import testsupport.Stubs
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ImageBitmapRequesterTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun fill(url: String, view: ImageView, resId: Int = 0): String {
        var result = ""
        ImageBitmapRequester(context).load(url).guaranteeDrawable(resId).listener(object : IImageFillResult {
            override fun onImageLoaded() { result = "loaded" }
            override fun onImageLoadFailed() { result = "failed" }
        }).into(view)
        waitFor { result.isNotEmpty() }
        return result
    }

    @Test
    fun anImageIsFetchedCachedAndShownOrTheGuaranteedDrawableInstead() {
        Stubs.start()
        val url = "http://${System.getProperty("stub.host")}:18082/v1/img/3366cc.png?${UUID.randomUUID()}"
        val view = ImageView(context)
        assertEquals("loaded", fill(url, view))
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertEquals(32, bitmap.width)
        assertEquals(0xFF3366CC.toInt(), bitmap.getPixel(5, 5))
        val again = ImageView(context)
        assertEquals("loaded", fill(url, again)) // from the memory cache
        assertTrue((again.drawable as BitmapDrawable).bitmap === bitmap)

        val missing = ImageView(context)
        assertEquals("loaded", fill("http://${System.getProperty("stub.host")}:18082/v1/img/none", missing, android.R.drawable.ic_delete))
        assertTrue(missing.drawable is BitmapDrawable)
        assertEquals("failed", fill("http://${System.getProperty("stub.host")}:18082/v1/img/none", ImageView(context)))
    }
}
