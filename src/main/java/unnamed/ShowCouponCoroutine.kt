/*
 * Suspend action that creates a coupon link for one product, clears the selected product, and then
 * opens the link via openDeepLink.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.MutableState

class ShowCouponCoroutine(
    private val product: ProductItem,
    private val context: Context,
    private val viewModel: LedgerViewModel,
    private val selectedState: MutableState<ProductItem?>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        run()
    }

    private suspend fun run() {
        val link = CpsApi.createCoupon(product)
        // Selection is cleared only after createCoupon returns. If that call throws, the selection
        // stays and nothing is opened.
        setSelectedItem(selectedState, null)
        openDeepLink(context, viewModel, link)
    }
}

fun setSelectedItem(state: MutableState<ProductItem?>, item: ProductItem?) { state.value = item }
