/*
 * Callback that passes each reset-flow message to the view model's toast.
 */
package unnamed

internal class ResetToastRef(private val viewModel: LedgerViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.toast(message)
}
