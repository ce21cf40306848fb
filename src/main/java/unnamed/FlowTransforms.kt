/*
 * Wraps transformLatest: each new upstream value cancels the transform still running for the
 * previous value, so a slow result is dropped when a newer value arrives.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.transformLatest

object FlowTransforms {
    fun <T, R> Flow<T>.transformFlow(transform: suspend (T) -> R): Flow<R> = transformLatest { value ->
        emit(transform(value))
    }

    fun <T, R> Flow<T>.channelTransform(transform: suspend FlowCollector<R>.(T) -> Unit): Flow<R> =
        transformLatest(transform)

    val DEFAULT_CONCURRENCY =
        SystemProps.systemProp("kotlinx.coroutines.flow.defaultConcurrency", 16, 1, Int.MAX_VALUE)
}
