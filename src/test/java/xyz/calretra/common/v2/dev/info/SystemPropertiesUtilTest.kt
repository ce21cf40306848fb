package xyz.calretra.common.v2.dev.info

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SystemPropertiesUtilTest {
    @Test
    fun readsSystemPropertiesAndFallsBackToTheDefault() {
        assertEquals(Build.VERSION.SDK_INT.toString(), SystemPropertiesUtil.get("ro.build.version.sdk", "none"))
        assertEquals(Build.VERSION.SDK_INT.toLong(), SystemPropertiesUtil.getLong("ro.build.version.sdk", -1))
        assertEquals("none", SystemPropertiesUtil.get("no.such.property", "none"))
    }
}
