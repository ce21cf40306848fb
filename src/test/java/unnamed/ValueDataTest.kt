package unnamed

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ValueDataTest {
    @Test
    fun valueExpiresOneDayAfterItIsMade() {
        val before = System.currentTimeMillis()
        val data = ValueData("abc", 7)
        val after = System.currentTimeMillis()
        assertTrue(data.expiresAt in before + 86_400_000L..after + 86_400_000L)
    }
}
