/*
 * Function object that, when invoked, sends the ledger a RebateDetail destination built from the
 * product's id.
 */
package unnamed

private class SendEventAction(
    private val ledger: LedgerViewModel,
    private val product: ProductItem) : () -> Unit {

    override fun invoke() {
        dispatchEvent()
    }

    private fun dispatchEvent() {
        ledger.sendEvent(Destination.RebateDetail(product.id))
    }
}
