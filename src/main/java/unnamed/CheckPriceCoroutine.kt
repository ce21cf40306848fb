/*
 * Requests a coupon link for a product and either opens it at once or parks it in pendingCoupon
 * for confirmation, keeping pending true while the request runs.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

suspend fun checkPriceCoroutine(
    product: ProductItem,
    prefs: SharedPreferences,
    context: Context,
    ledger: LedgerViewModel,
    pending: MutableState<Boolean>,
    pendingCoupon: MutableState<AppLink?>,
    refreshVersion: MutableIntState
) {
    pending.value = true
    try {
        val link = CpsApi.createCoupon(product)
        // Fallback links, and app-only Taobao links without the preview flag, wait for confirmation
        if (link.isFallback || (product.platform == "taobao" && link.isAppOnly && !prefs.getBoolean("taobao-preview", false))) {
            pendingCoupon.value = link
        } else {
            openDeepLink(context, ledger, link)
        }
    } catch (e: ApiException) {
        // A changed Douyin coupon or changed price also bumps refreshVersion; every other
        // ApiException code only shows the error.
        if (e.code in listOf("douyin_coupon_changed", "price_changed")) {
            refreshVersion.intValue++
        }
        ledger.showError(e.message)
    } finally {
        // Reset in finally so pending goes back to false even when an exception other than
        // ApiException escapes.
        pending.value = false
    }
}
