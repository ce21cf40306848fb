package xyz.calretra.amps.tool.complaint

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Stubs
import xyz.calretra.amps.MediationStandIn.waitFor

@RunWith(RobolectricTestRunner::class)
class AMPSComplaintManagerTest {
    @Test
    fun aComplaintTheServerRefusesIsNotFiled() {
        Stubs.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val filed = mutableListOf<String>()
        for (space in listOf("no_such_space", "banner_space")) {
            val context = AMPSComplaintReportContext(space, "session-1", "1005", "90010006")
            AMPSComplaintManager.getInstance().tryCreateOrRefreshCarouselButton(space, activity, FrameLayout(activity), "4", false, context) { filed += space }!!
                .performClick()
        }
        waitFor { filed.isNotEmpty() }
        Thread.sleep(500) // the refused complaint, sent first, has had its reply too
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("banner_space"), filed)
    }
}
