/*
 * Completes the waiting init coroutine with true on success or false on failure; isActive skips
 * callbacks after cancellation or an earlier resume.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import xyz.calretra.amps.common.AMPSError
import xyz.calretra.amps.init.inter.IAMPSInitCallback

class AmpsInitCallback(
    private val cont: CancellableContinuation<Boolean>
) : IAMPSInitCallback {
    override fun failCallback(error: AMPSError) {
        if (cont.isActive) cont.resume(false)
    }

    override fun successCallback() {
        if (cont.isActive) cont.resume(true)
    }
}
