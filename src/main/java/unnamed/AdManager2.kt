/*
 * Runs AMPS SDK setup and one reward video ad request as suspending calls by turning the SDK
 * callbacks into coroutine results. initSdk waits on AmpsInitCallback and records success in
 * initialized. showRewardedAd calls initSdk first, then builds a one-ad request. It hands
 * RewardLoadListener the shared ad reference and rewarded flag, which the listener uses to show
 * the ad once it loads and to choose the result when the ad is dismissed.
 */
package unnamed

import android.app.Activity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import xyz.calretra.amps.AMPSSDK
import xyz.calretra.amps.ad.reward.AMPSRewardVideoAd
import xyz.calretra.amps.config.AMPSRequestParameters
import xyz.calretra.amps.init.AMPSInitConfig

object AdManager2 {

    /**
     * Set only from a finished init, so a failed init leaves it false and the next call tries
     * again.
     */
    private var initialized = false

    /**
     * Initialize the AMPS SDK. Safe to call multiple times.
     */
    suspend fun initSdk(activity: Activity): Boolean {
        if (initialized) return true

        val config = AMPSInitConfig.Builder()
            .setAppId("YOUR_APP_ID")
            .setAppName("示例应用")
            .setAMPSPrivacyConfig(PrivacyConfig())
            .build()

        // Suspends until AmpsInitCallback reports success or failure; cancelling the caller abandons
        // the wait.
        return suspendCancellableCoroutine { cont ->
            AMPSSDK.init(
                activity.applicationContext,
                config,
                AmpsInitCallback(cont)
            )
        }.also { initialized = it }
    }
    /**
     * Load a reward video ad for a specific user and show it.
     */
    suspend fun showRewardedAd(
        activity: Activity,
        userId: String,
        extraData: String = ""
    ): Boolean {
        // Init failure ends the request with false before any ad object is created.
        if (!initSdk(activity)) return false

        // Shared with the listener so it can show the ad from onAmpsAdLoad, and read by the
        // finally block to destroy it.
        val adRef = Ref.ObjectRef<AMPSRewardVideoAd?>()
        val rewarded = Ref.BooleanRef()

        // The finally block destroys the ad however the wait ends: by result, load failure or
        // cancellation.
        return try {
            suspendCancellableCoroutine { cont ->
                val parameters = AMPSRequestParameters.Builder()
                    .setSpaceId("YOUR_SPACE_ID")
                    .setTimeOut(5000)
                    .setUserId(userId)
                    .setExtraData(extraData)
                    .setAdCount(1)
                    .build()

                val ad = AMPSRewardVideoAd(
                    activity,
                    parameters,
                    RewardLoadListener(adRef, activity, cont, rewarded)
                )
                // Assigned before loadAd because the load callback reads adRef.element to call
                // show.
                adRef.element = ad
                ad.loadAd()
            }
        } finally {
            adRef.element?.destroy()
        }
    }
}
