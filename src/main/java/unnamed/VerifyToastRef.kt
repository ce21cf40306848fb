/*
 * Callback that forwards each verify-flow message to the view model's toast.
 */
package unnamed

internal class VerifyToastRef(private val viewModel: LedgerViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.toast(message)
}
