package xyz.calretra.amps.tool.widget

import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AMPSMixRewardLayoutViewTest {
    @Test
    fun theRewardStateCentresTitleDescriptionAndButton() {
        val view = AMPSMixRewardLayoutView(RuntimeEnvironment.getApplication())
        view.populateTitleAndDesc("Title", "")
        assertEquals("Title", view.titleTv.text.toString())
        assertTrue(view.descTv.text.isNotEmpty()) // an empty description gets a default
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        val bottomLeft = view.titleTv.parent
        view.switchToRewardObtainedState()
        assertNotEquals(bottomLeft, view.titleTv.parent)
        assertEquals(view.titleTv.parent, view.clickButton.parent)
        assertEquals(200f, (view.titleTv.parent as View).translationY)
    }
}
