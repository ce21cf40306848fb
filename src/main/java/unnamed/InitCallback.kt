/*
 * Resumes initSdk's coroutine with true on SDK init success, or false on failure.
 */
package unnamed

import com.drabevia.sdk.mduisdk.CommonCallBack
import kotlin.coroutines.resume

internal class InitCallback(
    private val userId: String,
    private val cont: kotlinx.coroutines.CancellableContinuation<Boolean>,
) : CommonCallBack {
    override fun onSuccess(message: String?) {
        // Stored before resuming, so the next initSdk call treats this user as already
        // initialised.
        AdSdkHelper.userId = userId
        if (cont.isActive) cont.resume(true)
    }

    override fun onFailure(error: String?) {
        if (cont.isActive) cont.resume(false)
    }
}
