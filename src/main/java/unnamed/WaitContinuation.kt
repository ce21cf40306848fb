/*
 * Suspends until AuthRepository.logout completes and does nothing else.
 */
package unnamed

class WaitContinuation {
    suspend fun run() {
        AuthRepository.logout()
    }
}
