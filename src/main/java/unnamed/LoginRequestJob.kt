/*
 * Suspend job that calls the supplied login function with phone, code and password, in that order,
 * reading each state's current value when invoked.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class LoginRequestJob(
    private val login: suspend (String, String, String) -> Unit,
    private val phoneState: MutableState<String>,
    private val codeState: MutableState<String>,
    private val passwordState: MutableState<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        login(phoneState.value, codeState.value, passwordState.value)
    }
}
