/*
 * Click callback that, when invoked, asks the view model to navigate to one product's rebate
 * detail.
 */
package unnamed

class ItemSelectedAction(
    private val viewModel: LedgerViewModel,
    private val product: ProductItem,
) : Function0<Unit> {
    override fun invoke() {
        emitSelection()
    }

    fun emitSelection() {
        viewModel.emit(Destination.RebateDetail(product.id))
    }
}
