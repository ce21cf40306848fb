/*
 * Coroutine body that tries a password login with the current phone and password while the loading
 * flag is up. An ApiException with code not_registered opens the register prompt; any other
 * ApiException shows its message, or an empty string, as a toast.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RegisterCheckJob(
    private val viewModel: LedgerViewModel,
    private val loadingState: MutableState<Boolean>,
    private val phoneState: MutableState<String>,
    private val passwordState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadingState.value = true
        try {
            AuthRepository.login(phoneState.value, passwordState.value)
        } catch (error: ApiException) {
            if (error.code == "not_registered") viewModel.showRegisterPrompt()
            else viewModel.toast(error.message.orEmpty())
        }
        loadingState.value = false
    }
}
