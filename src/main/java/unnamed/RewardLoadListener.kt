/*
 * Drives one reward video request to its coroutine result. The listener shows the ad as soon as it
 * loads and sets rewarded when the ad is shown. It resumes with that flag when the ad is
 * dismissed, or with false when loading fails. Other events are ignored, and the isActive checks
 * keep later callbacks from resuming a second time.
 */
package unnamed

import android.app.Activity
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import xyz.calretra.amps.ad.reward.AMPSRewardVideoAd
import xyz.calretra.amps.ad.reward.AMPSRewardVideoLoadEventListener
import xyz.calretra.amps.common.AMPSError

class RewardLoadListener(
    private val adRef: Ref.ObjectRef<AMPSRewardVideoAd?>,
    private val activity: Activity,
    private val cont: CancellableContinuation<Boolean>,
    private val rewarded: Ref.BooleanRef
) : AMPSRewardVideoLoadEventListener {
    override fun onAmpsAdLoad() {
        adRef.element?.show(activity)
    }

    override fun onAmpsAdCached() {}

    override fun onAmpsAdFailed(error: AMPSError?) {
        if (cont.isActive) cont.resume(false)
    }

    override fun onAmpsAdShow() {
        rewarded.element = true
    }

    override fun onAmpsAdRewardArrived(
        rewardResult: Boolean,
        rewardMount: Int,
        extraData: Map<*, *>?
    ) {
    }

    override fun onAmpsAdDismiss() {
        // Resumes with false if the ad is dismissed without onAmpsAdShow having run.
        if (cont.isActive) cont.resume(rewarded.element)
    }

    override fun onAmpsAdVideoClick() {}

    override fun onAmpsAdVideoComplete() {}

    override fun onAmpsAdVideoError() {}
}
