/*
 * Bridges the ad SDK's list callback to a suspended coroutine, resuming it once with the loaded
 * ads or an empty list.
 */
package unnamed

import com.drabevia.sdk.mduisdk.GetAdListListener
import kotlin.coroutines.resume

internal class AdListCallback(
    private val cont: kotlinx.coroutines.CancellableContinuation<List<com.drabevia.sdk.mduisdk.ad.AdData>>,
) : GetAdListListener {
    override fun onLoadAdSuccess(ads: List<com.drabevia.sdk.mduisdk.ad.AdData>?) {
        // The isActive check skips a cancelled continuation; a null list becomes empty.
        if (cont.isActive) cont.resume(ads.orEmpty().toList())
    }

    override fun onLoadAdFailure(error: String?) {
        if (cont.isActive) cont.resume(emptyList())
    }
}
