package unnamed

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackFlowBuilderTest {
    @Test
    fun collectsWhatTheCallbackSendsAndUnregistersOnClose() = runBlocking {
        var unregistered = false
        val flow = CallbackFlowBuilder<Int>({
            val listener: (Int) -> Unit = { trySend(it) }
            listOf(1, 2, 3).forEach(listener)
            close()
            awaitClose { unregistered = true }
        })
        assertEquals(listOf(1, 2, 3), flow.toList())
        assertTrue(unregistered)
    }

    @Test
    fun blockThatLeavesTheChannelOpenFailsAlsoAfterFusion() {
        for (flow in listOf(CallbackFlowBuilder<Int>({ send(1) }), CallbackFlowBuilder<Int>({ send(1) }).buffer(5))) {
            val error = assertThrows(IllegalStateException::class.java) { runBlocking { flow.toList() } }
            assertTrue(error.message!!.startsWith("'awaitClose { yourCallbackOrListener.cancel() }'"))
        }
    }
}
