/*
 * Callback that forwards send-code error messages to the view model's toast.
 */
package unnamed

internal class SendCodeErrorToastRef(private val viewModel: LedgerViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.toast(message)
}
