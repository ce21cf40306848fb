/*
 * Shows a rewarded ad for a task and works out the points it added by comparing the available
 * balance before and after. The loading flag is set at the start and cleared both on the ad
 * failure path and at the end, after tasks and ads are reloaded.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

class ClaimRewardContinuation(
    private val activity: Activity,
    private val task: TaskViewModel,
    private val sink: EventSink,
    private val loading: MutableState<Boolean>,
    private val points: State<PointsSummary?>,
    private val context: Context,
    private val adList: MutableState<List<AdData>>
) {
    suspend fun run() {
        updateToggleState(loading, true)
        // A missing summary counts as zero, so an existing balance read later would show as a
        // gain.
        val baseline = getPointsSummary(points)?.available ?: 0L
        val ok = AdManager2.showRewardedAd(activity, task.adUnitId)
        if (!ok) {
            sink.showMessage("暂时没有可看的视频，请稍后再试")
            updateToggleState(loading, false)
            return
        }

        // Refresh the balance up to six times, once a second, until it differs from the baseline.
        val deltaRef = Ref.LongRef()
        repeat(6) {
            // Once the delta is nonzero, the remaining iterations skip without waiting. A drop in
            // balance also stops polling but shows the pending message.
            if (deltaRef.element == 0L) {
                delay(1000L)
                // Fetch errors are ignored, and the new balance is read from the shared points
                // flow rather than from the fetch result.
                runCatching { PointsRepository.fetchPoints() }
                val updated = PointsRepository.pointsFlow.value?.available ?: 0L
                deltaRef.element = updated - baseline
            }
        }

        sink.showMessage(if (deltaRef.element > 0L) "+${deltaRef.element} 积分" else "奖励发放中，稍后到账")
        loadTasks(sink, context, adList)
        updateToggleState(loading, false)
    }
}
