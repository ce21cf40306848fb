/*
 * Builds an AppLink from the store's url, with both flags false.
 */
package unnamed

class WrapStateJob(private val flashStore: CpsApi.FlashStore) {
    operator fun invoke(): AppLink = AppLink(flashStore.url, false, false)
}
