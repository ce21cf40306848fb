/*
 * Wraps the ad SDK's callback API in suspend functions. fetchAdList initialises the SDK for the
 * user when needed, reports an entry event and then loads the ad list. startTask remembers the ad
 * whose task it launches, so claimPendingAd can later check that task's reward status.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.drabevia.sdk.mduisdk.AdManager
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlinx.coroutines.suspendCancellableCoroutine

object AdSdkHelper {
    // 替换为真实 AppKey / UnionId / AppRq
    private const val appKey   = "YOUR_APP_ID"
    private const val unionId  = "YOUR_APP_SECRET"
    private const val appRq    = "general_hsb_all"
    /**
     * False when any of the three constants is empty; fetchAdList then returns an empty list
     * without touching the SDK.
     */
    val enabled: Boolean = appKey.isNotEmpty() && unionId.isNotEmpty() && appRq.isNotEmpty()
    val isEnabled: Boolean get() = enabled
    val instance: AdSdkHelper get() = this

    /**
     * Written by InitCallback only after a successful init; initSdk compares it to skip
     * re-initialising for the same user.
     */
    internal var userId   = ""
    private var pendingAd: AdData? = null

    suspend fun fetchAdList(context: Context, userId: String): List<AdData> {
        if (!enabled || userId.isEmpty()) return emptyList()
        val app = context.applicationContext
        // A failed init yields an empty list rather than an error.
        if (!initSdk(app, userId)) return emptyList()

        val manager = AdManager.getInstance(context.applicationContext)
        manager.doAppEnt("click", appRq)

        return suspendCancellableCoroutine { cont ->
            manager.getAdListAsync(context.applicationContext, appRq, AdListCallback(cont))
        }
    }

    fun startTask(activity: Activity, ad: AdData) {
        pendingAd = ad
        AdManager.getInstance(activity).startDpTask(activity, ad)
    }

    suspend fun claimPendingAd(context: Context): String? {
        val ad = pendingAd ?: return null
        // Cleared before the check, so each started task is claimed at most once, even if the
        // check is cancelled.
        pendingAd = null

        return suspendCancellableCoroutine { cont ->
            AdManager.getInstance(context.applicationContext)
                .checkTaskStatus(ad, TaskRewardListener(cont))
        }
    }

    private suspend fun initSdk(context: Context, userId: String): Boolean {
        val manager = AdManager.getInstance(context)
        // Re-initialises only when the user changed or the SDK reports that it is not initialised.
        if (this.userId == userId && manager.isInitialized) return true

        return suspendCancellableCoroutine { cont ->
            manager.init(
                context, appKey, userId, unionId, "", "",
                InitCallback(userId, cont),
            )
        }
    }
}
