/*
 * Resumes claimPendingAd's coroutine with an empty string on task success, or with the error text
 * or a default message on failure.
 */
package unnamed

import com.drabevia.sdk.mduisdk.RewardListener
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class TaskRewardListener(
    private val cont: CancellableContinuation<String?>,
) : RewardListener {
    override fun doTaskSuccess(taskName: String?) {
        if (cont.isActive) cont.resume("")
    }

    override fun doTaskFail(error: String?) {
        if (cont.isActive) cont.resume(error ?: "任务未完成")
    }
}
