package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BadgeUtilsTest {
    private class Badge(private val parent: FrameLayout?) : BadgeDrawable() {
        var placedOn: View? = null
        override fun getCustomBadgeParent() = parent
        override fun updateBadgeCoordinates(anchor: View, parent: FrameLayout?) { placedOn = anchor }
        override fun draw(canvas: Canvas) {}
        override fun setAlpha(alpha: Int) {}
        override fun setColorFilter(colorFilter: ColorFilter?) {}
        @Deprecated("Drawable's own") override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    @Test
    fun badgeTakesTheAnchorsBoundsAndGoesToItsOverlayOrItsOwnParent() {
        val context = RuntimeEnvironment.getApplication()
        val anchor = View(context).apply { layout(0, 0, 100, 50) }
        val overlaid = Badge(null)
        BadgeUtils.attachBadgeDrawable(overlaid, anchor, null)
        assertEquals(Rect(0, 0, 100, 50), overlaid.bounds)
        assertSame(anchor, overlaid.placedOn)
        assertNotNull(overlaid.callback)
        BadgeUtils.detachBadgeDrawable(overlaid, anchor)
        assertNull(overlaid.callback)
        val parent = FrameLayout(context)
        val framed = Badge(parent)
        BadgeUtils.attachBadgeDrawable(framed, anchor, null)
        assertSame(framed, parent.foreground)
        BadgeUtils.detachBadgeDrawable(framed, anchor)
        assertNull(parent.foreground)
    }
}
