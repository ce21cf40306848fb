/*
 * Handles the return from an ad task. A pending reward from the ad helper is shown and tasks are
 * reloaded, with a 1.5 second pause first when the reward string is empty. With no pending reward
 * and a non-empty ad list, it fetches the ad list again for the check-in uid and stores it with
 * unfinished ads first.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlinx.coroutines.delay

class TaskRewardContinuation(
    private val context: Context,
    private val sink: EventSink,
    private val adList: MutableState<List<AdData>>
) {
    suspend fun run() {
        val reward = AdSdkHelper.instance.claimPendingAd(context)
        if (reward != null) {
            if (reward.isEmpty()) {
                sink.showMessage("任务完成，积分稍后到账")
                delay(1500L)
                loadTasks(sink, context, adList)
                return
            }
            sink.showMessage(reward)
            loadTasks(sink, context, adList)
            return
        }

        if (toStateList(adList).isEmpty()) return

        // With no check-in state, an empty partner id is passed.
        val partnerId = PointsRepository.checkinFlow.value?.uid.orEmpty()
        val list = AdSdkHelper.instance.fetchAdList(context, partnerId)
        updateListState(adList, list.sortedWith(UnfinishedFirstComparator()))
    }

    // Orders ads that are not finished yet before finished ones.
    private class UnfinishedFirstComparator : Comparator<AdData> {
        override fun compare(a: AdData, b: AdData): Int {
            // Since false sorts before true, any ifFinish other than 1 comes first, and the stable
            // sortedWith keeps the order within each group.
            return compareValues(a.ifFinish == 1, b.ifFinish == 1)
        }
    }
}
