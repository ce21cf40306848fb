/*
 * Suspend job that logs in with a fixed phone and the code state's value, read when the job runs
 * rather than when it is built.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class BindPhoneJob(
    private val phone: String,
    private val codeState: MutableState<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        AuthRepository.loginWithCode(phone, codeState.value)
    }
}
