/*
 * Zero-argument function object that forwards each call to ledger.openHome.
 */
package unnamed

private class OpenHomeReference(private val ledger: LedgerViewModel) : () -> Unit {

    override fun invoke() {
        ledger.openHome()
    }
}
