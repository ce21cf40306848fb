/*
 * Fetches a delivery link and opens it, routing any ApiException to the ledger and toggling
 * loadingState around the call.
 */
package unnamed

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun loadDetailCoroutine(link: String, context: Context, ledger: LedgerViewModel, loadingState: MutableState<Boolean>, errorState: MutableState<String?>) {
    loadingState.value = true
    try {
        val result = CpsApi.fetchDeliveryLink(link)
        // Cleared only on success; a failure leaves errorState as it was.
        errorState.value = null
        openDeepLink(context, ledger, result)
    } catch (e: ApiException) {
        ledger.showError(e.message)
    } finally {
        loadingState.value = false
    }
}
