package unnamed

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class MeizuDetectorTest {
    @Test
    fun manufacturerIsMatchedWithoutCase() {
        ShadowBuild.setManufacturer("MEIZU")
        assertTrue(MeizuDetector.isMeizu())
        ShadowBuild.setManufacturer("Xiaomi")
        assertFalse(MeizuDetector.isMeizu())
    }
}
