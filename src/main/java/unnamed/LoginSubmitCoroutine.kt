/*
 * Coroutine body for submitting a login: it raises the loading flag, runs a LoginRequestJob
 * through the view model's runSuspendCatching, then clears the flag.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class LoginSubmitCoroutine(
    private val viewModel: LedgerViewModel,
    private val loadingState: MutableState<Boolean>,
    private val login: suspend (String, String, String) -> Unit,
    private val phoneState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val passwordState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadingState.value = true
        viewModel.runSuspendCatching(LoginRequestJob(login, phoneState, codeState, passwordState))
        // Cleared only after runSuspendCatching returns, so the flag stays up for the whole
        // request.
        loadingState.value = false
    }
}
