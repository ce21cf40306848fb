package unnamed

import android.net.Uri
import androidx.activity.ComponentActivity

/**
 * Takes the invite code from a link that opens the app (its `code` parameter, else the segment after `/invite/`) and
 * keeps it for the register form (InviteCodeStore).
 */
object DeepLinkHandler {
    /** Also handles the links that reach the running activity. */
    fun attach(activity: ComponentActivity) {
        activity.addOnNewIntentListener { intent -> handle(activity, intent.data) }
    }

    fun handle(activity: ComponentActivity, uri: Uri?) {
        val code = uri?.let { it.getQueryParameter("code") ?: it.pathSegments.takeIf { s -> s.size > 1 && s[s.size - 2] == "invite" }?.last() }
        if (!code.isNullOrBlank()) InviteCodeStore.save(activity, code.trim().uppercase())
    }
}
