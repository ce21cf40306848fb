package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class RefreshIfNeededContinuation(
    private val flag: MutableState<Boolean>,
    private val items: SnapshotStateList<AdData>,
    private val sink: EventSink,
    private val loading: MutableState<Boolean>,
    private val refreshing: MutableState<Boolean>
) {
    suspend fun run() {
        // The action runs with its last argument false, and only while the flag is still unset.
        if (!MainScreensKt.isFlagSet(flag)) MainScreensKt.startAction(items, sink, flag, loading, refreshing, false)
    }
}
