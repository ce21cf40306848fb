package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class x30Test {
    @Test
    fun inclusiveRangeHoldsItsEndsAndAllEmptyRangesAreEqual() {
        val range = x30(1f, 2f)
        assertTrue(range.contains(1f) && range.contains(2f) && range.contains(1.5f))
        assertFalse(range.contains(2.5f))
        assertTrue(x30(2f, 1f).isEmpty && x30(Float.NaN, 1f).isEmpty)
        assertEquals(x30(2f, 1f), x30(5f, 3f))
        assertEquals(-1, x30(5f, 3f).hashCode())
        assertNotEquals(range, x30(1f, 3f))
    }
}
