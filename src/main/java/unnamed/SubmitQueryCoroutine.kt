/*
 * Runs one redemption while the loading flag is held true.
 */
package unnamed

import androidx.compose.runtime.MutableState

/**
 * Redeems the item, then reloads products and points; failures of the reload are ignored.
 */
suspend fun SubmitQueryCoroutine(
    item: RedeemItem,
    ledger: LedgerViewModel,
    loading: MutableState<Boolean>,
    query: MutableState<String>,
    selectedItem: MutableState<RedeemItem?>
) {
    loading.writeFlag3(true)
    try {
        // On ApiException the selected item stays unchanged; other exception types leave before
        // loading is reset.
        RedeemRepository.redeem(item, query.readText())
        selectedItem.assignOrder(item)
    } catch (e: ApiException) {
        ledger.showError(e.message)
    }
    // If loadProducts throws, fetchPoints is skipped, because both share one runCatching.
    runCatching {
        RedeemRepository.loadProducts()
        PointsRepository.fetchPoints()
    }
    loading.writeFlag3(false)
}

fun MutableState<Boolean>.writeFlag3(flag: Boolean) { value = flag }
fun MutableState<String>.readText(): String = value
fun MutableState<RedeemItem?>.assignOrder(item: RedeemItem?) { value = item }
