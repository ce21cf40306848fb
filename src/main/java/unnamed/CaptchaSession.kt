package unnamed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** The captcha a form shows and the answer typed for it; a screen keeps one per form. */
class CaptchaSession {
    var text by mutableStateOf("")
        private set
    var image by mutableStateOf<Captcha?>(null)
        private set
    val captcha: Captcha? get() = image

    fun image(): Captcha? = image

    fun code(): String = text

    fun updateCode(value: String) {
        text = value
    }

    /** Fetches a new captcha and clears the answer; a failure is reported through onError. */
    suspend fun load(onError: (String) -> Unit) {
        try {
            image = AuthRepository.fetchCaptcha()
            text = ""
        } catch (e: ApiException) {
            onError(e.message)
        }
    }

    suspend fun refresh(onError: (String) -> Unit) = load(onError)

    suspend fun retry(onError: (String) -> Unit) = load(onError)
}
