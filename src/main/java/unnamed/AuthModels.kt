package unnamed

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The signed-in user from /v1/me; phone is the number as shown, phoneNumber the full one. */
data class BindingInfo(val displayName: String, val phone: String, val phoneBound: Boolean, val phoneNumber: String)

/** A captcha image and the id the server checks its answer under. */
class Captcha(val id: String, val bitmap: Bitmap)

/** What an SMS code is asked for; apiName is the purpose sent to /v1/codes. */
enum class SmsScene {
    Login, Register, Reset, Bind;

    fun apiName(): String = name.lowercase()
}

/** An invite code found on the clipboard (a friend's shared invite text), read only after the user agreed. */
object InviteCodeStore {
    private val state = MutableStateFlow("")
    val inviteCode: StateFlow<String> = state

    /** Keeps the code an opened invite link brought (DeepLinkHandler) for the register form; it goes before the clipboard's. */
    fun save(context: Context, code: String) {
        prefs(context).edit { putString("code", code) }
        state.value = code
    }

    /** Forgets the code once a register has used it. */
    fun clear(context: Context) {
        prefs(context).edit { remove("code") }
        state.value = ""
    }

    fun load(context: Context) {
        prefs(context).getString("code", null)?.let { state.value = it; return }
        val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
        val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(context)?.toString()
        Regex("邀请码\\s*([A-Za-z0-9]{7})").find(text.orEmpty())?.let { state.value = it.groupValues[1].uppercase() }
    }

    private fun prefs(context: Context) = context.getSharedPreferences("invite", Context.MODE_PRIVATE)
}
