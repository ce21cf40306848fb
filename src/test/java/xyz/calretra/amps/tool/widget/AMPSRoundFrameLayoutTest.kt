package xyz.calretra.amps.tool.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AMPSRoundFrameLayoutTest {
    private fun drawn(layout: AMPSRoundFrameLayout): Bitmap {
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 100, 100)
        return Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).also { layout.draw(Canvas(it)) }
    }

    @Test
    fun onlyTheNamedCornerIsCutAway() {
        val layout = AMPSRoundFrameLayout(RuntimeEnvironment.getApplication())
        val child = View(layout.context).apply { setBackgroundColor(Color.RED) }
        layout.addView(child)
        layout.setRadius(0f, 0f, 40f, 0f) // top-left, top-right, bottom-right, bottom-left
        val bitmap = drawn(layout)
        assertEquals(0, Color.alpha(bitmap.getPixel(99, 99)))
        assertEquals(Color.RED, bitmap.getPixel(0, 99))
        assertEquals(Color.RED, bitmap.getPixel(0, 0))
        assertEquals(Color.RED, bitmap.getPixel(99, 0))
    }
}
