/*
 * Coroutine body that requests a Login-scene SMS code with the captcha session's id and typed
 * text, then navigates to the phone-code screen for that phone, keeping the loading flag up
 * meanwhile.
 */
package unnamed

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RegisterJob(
    private val captcha: CaptchaSession,
    private val viewModel: LedgerViewModel,
    private val loadingState: MutableState<Boolean>,
    private val phoneState: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        loadingState.value = true
        try {
            // A missing captcha sends an empty id instead of null.
            AuthRepository.sendCode(SmsScene.Login, phoneState.value, captcha.captcha?.id.orEmpty(), captcha.text)
            viewModel.navigate(Destination.PhoneCode(phoneState.value))
        } catch (error: ApiException) {
            // A retryable error refreshes the captcha first; the not_registered check or toast
            // below still runs after it.
            if (error.retryable) captcha.retry(RegisterToastRef(viewModel))
            if (error.code == "not_registered") viewModel.showRegisterPrompt()
            else viewModel.toast(error.message.orEmpty())
        }
        loadingState.value = false
    }
}
