package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventLoopSymbolsTest {
    @Test
    fun millisecondsBecomeNanosecondsSaturatingAtTheTop() {
        assertEquals(listOf(0L, 0L, 2_000_000L, 9_223_372_036_853_000_000L, Long.MAX_VALUE, Long.MAX_VALUE),
            listOf(-5L, 0L, 2L, 9_223_372_036_853L, 9_223_372_036_854L, Long.MAX_VALUE).map { EventLoopSymbols.delayToNanos(it) })
    }
}
