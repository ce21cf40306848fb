@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package unnamed

/** The channel-backed flow CallbackFlowBuilder creates: kotlinx.coroutines' own. */
typealias ChannelFlow<T> = kotlinx.coroutines.flow.internal.ChannelFlow<T>
