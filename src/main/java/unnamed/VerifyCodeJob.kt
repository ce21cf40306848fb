/*
 * Suspend job that validates input, then sends an SMS code for the given scene, returning true
 * only when sendCode returns without an ApiException.
 */
package unnamed

import androidx.compose.runtime.MutableState

internal class VerifyCodeJob(
    private val viewModel: LedgerViewModel,
    private val captcha: CaptchaSession,
    private val scene: SmsScene,
    private val phoneState: MutableState<String>
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        // Checks stop at the first failure, toasting a prompt and returning false before any
        // request is made.
        if (!PhoneUtils.isValid(phoneState.value)) {
            viewModel.toast("请输入正确的手机号")
            return false
        }
        if (captcha.text.isEmpty()) {
            viewModel.toast("请输入图形验证码")
            return false
        }
        return try {
            AuthRepository.sendCode(scene, phoneState.value, captcha.captcha?.id.orEmpty(), captcha.text)
            viewModel.toast("验证码已发送")
            true
        } catch (error: ApiException) {
            viewModel.toast(error.message.orEmpty())
            if (error.retryable) captcha.retry(VerifyToastRef(viewModel))
            false
        }
    }
}
