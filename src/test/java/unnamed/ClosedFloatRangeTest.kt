package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClosedFloatRangeTest {
    @Test
    fun inclusiveRangeHoldsItsEndsAndAllEmptyRangesAreEqual() {
        val range = ClosedFloatRange(1f, 2f)
        assertTrue(range.contains(1f) && range.contains(2f) && range.contains(1.5f))
        assertFalse(range.contains(2.5f))
        assertTrue(ClosedFloatRange(2f, 1f).isEmpty && ClosedFloatRange(Float.NaN, 1f).isEmpty)
        assertEquals(ClosedFloatRange(2f, 1f), ClosedFloatRange(5f, 3f))
        assertEquals(-1, ClosedFloatRange(5f, 3f).hashCode())
        assertNotEquals(range, ClosedFloatRange(1f, 3f))
    }
}
