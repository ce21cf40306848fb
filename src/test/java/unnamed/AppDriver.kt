package unnamed

import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import com.alvalio.wuliao.MainActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Drives the app as a user would: starts the stand-ins, launches MainActivity and works its Compose screens through
 * the placed semantics nodes of every window (the activity's and its dialogs'), letting the main looper run meanwhile.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
class AppDriver(link: Uri? = null) : AutoCloseable {
    val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
    val activity: MainActivity = controller.get()

    /** Ends the activity, so that no composition of this test runs on in the next. */
    override fun close() {
        controller.pause().stop().destroy()
        idle()
    }

    init {
        idle()
    }

    /** Runs the main looper for ms of its clock, giving the stand-ins' answers real time to come back. */
    fun idle(ms: Long = 200) = repeat((ms / 16).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        roots().forEach { it.measureAndLayoutForTest() } // lazy lists compose their items while they are measured
        Thread.sleep(2)
    }

    /** The activity's window and its dialogs' windows (which share its token); earlier tests' windows are left out. */
    private fun roots(): List<ViewRootForTest> {
        val decor = activity.window.decorView
        val dialogs = WindowManagerGlobal.getInstance().windowViews.filter { view ->
            view !== decor && generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
        }
        return (listOf(decor) + dialogs).mapNotNull { root(it) }
    }

    private fun root(v: View): ViewRootForTest? =
        v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /** The node and the nodes below it that are placed: pages kept composed below the top page are left out. */
    private fun SemanticsNode.tree(): List<SemanticsNode> =
        if (layoutInfo.isPlaced) listOf(this) + children.flatMap { it.tree() } else emptyList()

    private fun nodes(merged: Boolean) = roots().flatMap {
        (if (merged) it.semanticsOwner.rootSemanticsNode else it.semanticsOwner.unmergedRootSemanticsNode).tree()
    }

    private fun SemanticsNode.texts() = (config.getOrNull(SemanticsProperties.Text) ?: emptyList()).map { it.text } +
        listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    /** Every text on the screen, dialogs last. */
    fun texts(): List<String> = nodes(false).flatMap { it.texts() }

    /** Waits (up to 10 s of real time) until the screen shows a text that contains part. */
    fun waitFor(part: String, timeoutMs: Long = 10_000) = waitUntil("\"$part\" shown", timeoutMs) { texts().any { part in it } }

    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > until) fail("not $what; the screen shows ${texts()}")
            idle(48)
        }
    }

    /** Clicks the last clickable element whose own text is text (the top page and dialogs come last). */
    fun click(text: String) {
        waitFor(text)
        val node = nodes(true).last { it.config.contains(SemanticsActions.OnClick) && text in it.texts() }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types value into the index-th text field of the screen; submit then presses its keyboard action (search). */
    fun type(index: Int, value: String, submit: Boolean = false) {
        val field = nodes(true).filter { it.config.contains(SemanticsActions.SetText) }[index]
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        if (submit) field.config[SemanticsActions.OnImeAction].action!!.invoke()
        idle()
    }

    /** Types into the index-th text field what the API stand-in printed last for pattern (its group 1). */
    fun typePrinted(index: Int, pattern: String) {
        val log = File(System.getProperty("java.io.tmpdir"), "api_server.py.log")
        repeat(100) {
            log.readLines().asReversed().firstNotNullOfOrNull { Regex(pattern).find(it.trimStart(Char(0))) }?.let { return type(index, it.groupValues[1]) }
            idle(48)
        }
        fail("the stand-in printed no line like $pattern")
    }

    /** Types the answer of the captcha the screen shows into the index-th text field. */
    fun typeCaptcha(index: Int) {
        val until = System.currentTimeMillis() + 10_000
        while (nodes(false).none { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("图形验证码") == true }) {
            if (System.currentTimeMillis() > until) fail("no captcha shown")
            idle(48)
        }
        typePrinted(index, "^captcha ${captchaId()}: (\\d+)")
    }

    /** The id of the captcha the app fetched last. */
    fun captchaId() = AuthRepository::class.java.getDeclaredField("captchaId").apply { isAccessible = true }.get(AuthRepository)

    /** Whether the text is drawn in a colour readable on white (a contrast of at least 3:1). */
    fun readableOnWhite(text: String): Boolean {
        val layouts = mutableListOf<TextLayoutResult>()
        nodes(false).last { text in it.texts() }.config[SemanticsActions.GetTextLayoutResult].action!!.invoke(layouts)
        return 1.05f / (layouts.single().layoutInput.style.color.luminance() + 0.05f) >= 3f
    }

    /** Scrolls the screen's list to its last item. */
    fun scrollToEnd() {
        val list = nodes(true).last { it.config.contains(SemanticsActions.ScrollBy) }
        list.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 100_000f)
        idle()
    }

    /** The system back. */
    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }


    /** Writes what the activity's window draws to a PNG file (Robolectric draws it in its native graphics mode). */
    fun screenshot(file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
