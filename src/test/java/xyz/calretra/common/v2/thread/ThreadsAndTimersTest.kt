package xyz.calretra.common.v2.thread

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.calretra.common.v2.thread.pool.CommonThreadPool
import xyz.calretra.common.v2.thread.pool.ScopeThreadPoolManager
import xyz.calretra.common.v2.thread.timer.task.IHandlerTimeoutTask
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadsAndTimersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun poolsRunWorkOffTheCallingThread() {
        val pool = ScopeThreadPoolManager.getInstance().getGlobalInstance(context)
        assertSame(pool, ScopeThreadPoolManager.getInstance().getSingleInstance(context, "any space"))
        val done = CountDownLatch(3)
        val caller = Thread.currentThread()
        val task = Runnable { if (Thread.currentThread() != caller) done.countDown() }
        CommonThreadPool.getInstance().executeResourceCacheTask(task)
        pool.executeRequestAsyncTask(task)
        pool.scheduleDelayTask(task, 50, TimeUnit.MILLISECONDS)
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun aHandlerTimeoutTaskFiresOnTheMainThreadUnlessCancelled() {
        var fired = 0
        val task = object : IHandlerTimeoutTask(context, 100) {
            override fun handleMessageExecute() {
                assertSame(Looper.getMainLooper(), Looper.myLooper())
                fired++
            }
        }
        task.startCountDown()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, fired)
        task.startCountDown()
        task.cancelCountDown()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, fired)
    }
}
