package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.FlowTransforms.transformFlow

@RunWith(RobolectricTestRunner::class)
class FlowTransformsTest {
    @Test
    fun onlyTheLatestValueIsTransformedWhenValuesComeFaster() = runBlocking {
        assertEquals(listOf(30), flowOf(1, 2, 3).transformFlow { delay(50); it * 10 }.toList())
        assertEquals(16, FlowTransforms.DEFAULT_CONCURRENCY)
    }
}
