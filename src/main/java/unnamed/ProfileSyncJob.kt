/*
 * Fetches the flash activity whose id the given activity carries.
 */
package unnamed

class ProfileSyncJob(private val activity: CpsApi.FlashActivity) {
    suspend operator fun invoke() = CpsApi.fetchFlashActivity(activity.id)
}
