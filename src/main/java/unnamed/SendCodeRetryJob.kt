/*
 * Suspend job that refreshes the captcha, reporting messages through SendCodeToastRef.
 */
package unnamed

internal class SendCodeRetryJob(
    private val captcha: CaptchaSession,
    private val viewModel: LedgerViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        captcha.retry(SendCodeToastRef(viewModel))
    }
}
