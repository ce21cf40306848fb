/*
 * Sets the flag true, reloads tasks and the ad list through loadTasks, then sets it false once
 * that suspending call returns.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import com.drabevia.sdk.mduisdk.ad.AdData

class ToggleLoadingContinuation(
    private val flag: MutableState<Boolean>,
    private val sink: EventSink,
    private val context: Context,
    private val adList: MutableState<List<AdData>>
) {
    suspend fun run() {
        updateFlagState(flag, true)
        loadTasks(sink, context, adList)
        updateFlagState(flag, false)
    }
}
