/*
 * Coroutine body that sends a Login-scene SMS code for a fixed phone with the captcha id and text.
 * Success sets the countdown to 60 and toasts; an ApiException toasts its message and, if
 * retryable, refreshes the captcha.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

internal class SendCodeJob(
    private val phone: String,
    private val captcha: CaptchaSession,
    private val viewModel: LedgerViewModel,
    private val countdown: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            AuthRepository.sendCode(SmsScene.Login, phone, captcha.captcha?.id.orEmpty(), captcha.text)
            // Set only after sendCode returns, so a failed send leaves the countdown as it was.
            countdown.intValue = 60
            viewModel.toast("验证码已发送")
        } catch (error: ApiException) {
            viewModel.toast(error.message.orEmpty())
            if (error.retryable) captcha.retry(SendCodeErrorToastRef(viewModel))
        }
    }
}
