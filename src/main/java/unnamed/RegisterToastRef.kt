/*
 * Callback that passes each register-flow message to the view model's toast.
 */
package unnamed

internal class RegisterToastRef(private val viewModel: LedgerViewModel) : (String) -> Unit {
    override fun invoke(message: String) = viewModel.toast(message)
}
