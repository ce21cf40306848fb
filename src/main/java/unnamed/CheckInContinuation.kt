/*
 * Runs a check-in while the loading flag is held true. With a task view model, it shows a rewarded
 * ad on the context's activity, then polls the task list until the sign-in task reports done, and
 * shows either the reward for the current slot or a pending message. Without a task view model, it
 * calls the repository's check-in directly. Each early return clears the flag first, and
 * successful paths reload tasks and ads before clearing it.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

class CheckInContinuation(
    private val taskViewModel: TaskViewModel?,
    private val context: Context,
    private val sink: EventSink,
    private val signIn: CheckinState,
    private val loading: MutableState<Boolean>,
    private val adList: MutableState<List<AdData>>
) {
    suspend fun run() {
        updateFlagState(loading, true)
        if (taskViewModel != null) {
            // The rewarded ad needs an Activity, so a context that is not one ends the flow with
            // the no-video message.
            val activity = context as? Activity
            if (activity == null) {
                sink.showMessage("暂时没有可看的视频，请稍后再试")
                updateFlagState(loading, false)
                return
            }

            var ok = AdManager2.showRewardedAd(activity, taskViewModel.adUnitId, "checkin")
            if (!ok) {
                sink.showMessage("暂时没有可看的视频，请稍后再试")
                updateFlagState(loading, false)
                return
            }

            // Poll the check-in state up to six times, once a second, until it is confirmed.
            val claimedRef = Ref.BooleanRef()
            var attempts = 0
            while (attempts < 6 && !claimedRef.element) {
                delay(1000L)
                // A failed fetch counts as not done, so one error uses up one attempt instead of
                // ending the loop; the wait is at most about six seconds.
                claimedRef.element = try {
                    val tasks = PointsRepository.fetchTasks()
                    tasks.signIn.done
                } catch (_: Throwable) {
                    false
                }
                attempts++
            }

            // The reward text reads rewards at slot from the signIn state given to the
            // constructor, not from the freshly fetched tasks.
            sink.showMessage(
                if (claimedRef.element) "签到成功 +${signIn.rewards[signIn.slot]} 积分"
                else "签到确认中，稍后刷新查看"
            )
            loadTasks(sink, context, adList)
            updateFlagState(loading, false)
            return
        }

        try {
            val gained = PointsRepository.checkIn()
            sink.showMessage("签到成功 +$gained 积分")
            loadTasks(sink, context, adList)
        } catch (e: ApiException) {
            sink.showMessage(e.message)
        }
        updateFlagState(loading, false)
    }
}
