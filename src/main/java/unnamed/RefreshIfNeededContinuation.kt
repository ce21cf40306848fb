/*
 * Starts a ledger load through startAction, with false as its last argument, only when isLoading
 * reports the flag as not set.
 */
package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class RefreshIfNeededContinuation(
    private val flag: MutableState<Boolean>,
    private val items: SnapshotStateList<LedgerEntry>,
    private val sink: EventSink,
    private val loading: MutableState<UiState>,
    private val refreshing: MutableState<Boolean>
) {
    suspend fun run() {
        if (!isLoading(flag)) startAction(items, sink, flag, loading, refreshing, false)
    }
}
