package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdManager2Test {
    @Before
    fun signUp() = runBlocking {
        ApiStandIn.start()
        ApiStandIn.signUp()
        Unit
    }

    @Test
    fun aFailedInitEndsFalseAndAWatchedVideoEndsTrue() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val video = runBlocking { PointsRepository.fetchTasks().activeAd!! }
        System.setProperty("stub.host", "127.0.0.2") // nothing listens there: init fails
        assertEquals(false, await(show(activity, video.adUnitId)))
        System.setProperty("stub.host", "127.0.0.1")

        val before = runBlocking { PointsRepository.fetchPoints().available }
        val result = show(activity, video.adUnitId)
        val close = waitFor { find(activity.window.decorView, "关闭") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        close.performClick()
        assertEquals(true, await(result))
        // the reward callback credits the video reward (20 points) on the app's server
        waitFor { runBlocking { PointsRepository.fetchPoints().available }.takeIf { it == before + 20 } }
    }

    private fun show(activity: Activity, userId: String, extra: String = ""): Deferred<Boolean> =
        CoroutineScope(Dispatchers.Main).async { AdManager2.showRewardedAd(activity, userId, extra) }

    private fun await(result: Deferred<Boolean>): Boolean = waitFor { if (result.isCompleted) result.getCompleted() else null }

    private fun <T : Any> waitFor(value: () -> T?): T {
        val until = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
