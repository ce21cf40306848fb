package xyz.calretra.common.v2.thread.timer.cd

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PauseAbleCountDownTest {

    @Test
    fun aPausePushesTheEndBackByItsLengthAndTheTicksGoOnOnce() {
        val ticks = mutableListOf<Long>()
        var finished = 0
        val countDown = object : PauseAbleCountDown(3_000, 1_000) {
            override fun onCancel() {}
            override fun onTick(millisUntilFinished: Long) { ticks += millisUntilFinished }
            override fun onFinish() { finished++ }
        }.start()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(300))
        countDown.pause()
        looper.idleFor(Duration.ofMillis(200)) // resumed before the next tick was due
        countDown.resume()
        looper.idleFor(Duration.ofMillis(1_300))
        countDown.pause()
        looper.idleFor(Duration.ofMillis(10_000))
        assertEquals(0, finished)
        countDown.resume()
        looper.idleFor(Duration.ofMillis(5_000))
        assertEquals(listOf(3_000L, 2_700L, 1_700L, 1_400L, 400L), ticks) // the end moved from 3000 ms to 13200 ms
        assertEquals(1, finished)
    }

    @Test
    fun aCountdownCancelledWhilePausedRunsAgainWhenStarted() {
        var finished = 0
        val countDown = object : PauseAbleCountDown(3_000, 1_000) {
            override fun onCancel() {}
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() { finished++ }
        }.start()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(500))
        countDown.pause()
        countDown.cancel()
        countDown.start()
        looper.idleFor(Duration.ofMillis(4_000))
        assertEquals(1, finished)
    }
}
