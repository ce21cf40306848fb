package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetsKtTest {
    @Test
    fun unionKeepsTheSetFirstThenNewElementsWithoutRepeats() {
        val set = linkedSetOf("b", "a")
        assertEquals(listOf("b", "a", "c", "d"), SetsKt.plusAll(set, listOf("a", "c", "b", "d")).toList())
        assertEquals(listOf("b", "a", "e"), SetsKt.plusAll(set, sequenceOf("e", "a").asIterable()).toList())
        assertEquals(listOf("b", "a"), SetsKt.plusElement(set, "b").toList())
        assertEquals(listOf("b", "a"), set.toList())
    }
}
