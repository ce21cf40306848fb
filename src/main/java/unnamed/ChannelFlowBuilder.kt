package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope

/** The channelFlow builder as CallbackFlowBuilder names it: BlockChannelFlow, which runs the suspending block in the producer scope. */
@Suppress("UNCHECKED_CAST")
abstract class ChannelFlowBuilder<T>(
    block: suspend ProducerScope<T>.() -> Unit,
    context: CoroutineContext,
    capacity: Int,
    onBufferOverflow: BufferOverflow
) : BlockChannelFlow<T>(block as Function2<ProducerScope<T>, Continuation<Unit>, Any?>, context, capacity, onBufferOverflow)
