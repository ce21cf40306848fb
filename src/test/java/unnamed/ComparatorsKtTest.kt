package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComparatorsKtTest {
    @Test
    fun laterSelectorsBreakTiesAndNullsComeFirst() {
        val byLength: (String?) -> Int? = { it?.length }
        val byText: (String?) -> String? = { it }
        @Suppress("UNCHECKED_CAST")
        val comparator = ComparatorsKt.compareBy(byLength, byText) as Comparator<String?>
        assertEquals(listOf(null, "b", "ab", "ba", "abc"), listOf("abc", "ba", null, "b", "ab").sortedWith(comparator))
    }

    @Test(expected = IllegalArgumentException::class)
    fun noSelectorIsAFailedRequirement() {
        ComparatorsKt.compareBy()
    }
}
