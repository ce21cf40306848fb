package xyz.calretra.common.v2.thread.timer.cd

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PauseAbleCountDownTest {

    @Test
    fun aPausePushesTheEndBackByItsLength() {
        val ticks = mutableListOf<Long>()
        var finished = 0
        val countDown = object : PauseAbleCountDown(5_000, 1_000) {
            override fun onCancel() {}
            override fun onTick(millisUntilFinished: Long) { ticks += millisUntilFinished }
            override fun onFinish() { finished++ }
        }.start()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(2_000))
        countDown.pause()
        looper.idleFor(Duration.ofMillis(10_000))
        assertEquals(0, finished)
        countDown.resume()
        looper.idleFor(Duration.ofMillis(2_500))
        assertEquals(0, finished)
        looper.idleFor(Duration.ofMillis(1_000))
        assertEquals(1, finished)
        assertTrue(ticks.first() == 5_000L && ticks.all { it in 1..5_000 })
    }
}
