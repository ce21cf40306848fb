/*
 * Suspend action that fetches a Meituan delivery link from the API and then opens that link via
 * openDeepLink with the view model.
 */
package unnamed

import android.content.Context

class OpenMeituanCouponCoroutine(
    private val context: Context,
    private val viewModel: LedgerViewModel,
) : suspend () -> Unit {
    override suspend fun invoke() {
        run()
    }

    private suspend fun run() {
        val link = CpsApi.fetchDeliveryLink("meituan")
        openDeepLink(context, viewModel, link)
    }
}
