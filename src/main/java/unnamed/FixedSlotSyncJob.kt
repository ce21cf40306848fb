/*
 * Fetches the flash activity with a fixed id when invoked.
 */
package unnamed

class FixedSlotSyncJob {
    suspend operator fun invoke() = CpsApi.fetchFlashActivity("10144")
}
