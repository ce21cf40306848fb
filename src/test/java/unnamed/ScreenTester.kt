package unnamed

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test helper: shows one screen in an activity with a sink that records what the screen asks of the root, and
 * drives it through the semantics trees of every window (sheets and dialogs have their own).
 */
class ScreenTester(content: @Composable (TabActionHandler) -> Unit) {
    val pushed = mutableListOf<Destination>()
    val messages = mutableListOf<String>()
    val sink = object : TabActionHandler {
        override fun onBack() = Unit
        override fun onToast(message: String) { messages += message }
        override fun onAlert(title: String, items: List<DialogOption>) = Unit
        override fun onAlertDismiss() = Unit
        override fun onPush(destination: Destination) { pushed += destination }
        override fun onReset() = Unit
        override fun onAlertSelect(action: () -> Unit) = action()
    }
    val activity: ComponentActivity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    init {
        activity.setContent { content(sink) }
        idle()
    }


    /** Runs frames and the main looper while the stand-in answers on other threads. */
    @OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

    fun idle(ms: Long = 300) = repeat((ms / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // Robolectric draws no frames, so a layout that changes inside a view of unchanged size is run here.
        roots().forEach { it.measureAndLayoutForTest() }
        Thread.sleep(4)
    }


    private fun roots(): List<ViewRootForTest> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<*>

        fun find(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return views.filterIsInstance<View>().mapNotNull(::find)
    }

    private fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }

    private fun nodes() = roots().flatMap { it.semanticsOwner.unmergedRootSemanticsNode.tree() }

    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    /** Waits (up to 15 s of real time) for a value, letting the screen run meanwhile. */
    private fun <T> wait(what: String, step: () -> T?): T {
        val until = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < until) {
            step()?.let { return it }
            idle(48)
        }
        error("no $what; the screen shows ${texts()}, messages $messages")
    }

    /** Waits until a text that contains part is shown, scrolling lists down to it. */
    fun await(part: String): String = wait("text with \"$part\"") {
        texts().firstOrNull { it.contains(part) }
            ?: null.also { nodes().filter { it.config.contains(SemanticsActions.ScrollBy) }.forEach { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 150f) } }
    }

    /** Clicks the nearest clickable node that holds the text (itself or an ancestor). */
    fun click(part: String) {
        await(part)
        val node = nodes().let { all -> all.firstOrNull { n -> part in n.texts() } ?: all.first { n -> n.texts().any { it.contains(part) } } }

        var target: SemanticsNode? = node
        while (target != null && !target.config.contains(SemanticsActions.OnClick)) target = target.parent
        (target ?: error("\"$part\" is not clickable")).config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the n-th text field. */
    fun type(text: String, n: Int = 0) {
        nodes().filter { it.config.contains(SemanticsActions.SetText) }[n].config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    /** Sends the IME action (search, done) of the n-th text field. */
    fun imeAction(n: Int = 0) {
        nodes().filter { it.config.contains(SemanticsActions.OnImeAction) }[n].config[SemanticsActions.OnImeAction].action!!.invoke()
        idle()
    }

    /** Waits for the activity to start another one, e.g. a link opened in a browser. */
    fun startedIntent(): Intent = wait("started activity") { shadowOf(activity).nextStartedActivity }

    fun awaitPushed(): Destination = wait("pushed page") { pushed.lastOrNull() }

    fun awaitMessage(part: String): String = wait("message with \"$part\"") { messages.firstOrNull { it.contains(part) } }
}
