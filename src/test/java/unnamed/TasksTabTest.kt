package unnamed

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Tasks tab, each job from MainActivity through the semantics tree, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class TasksTabTest {
    private lateinit var uid: String

    @Before
    fun signUp() {
        ApiStandIn.startSignedUp()
        uid = runBlocking { PointsRepository.fetchTasks().uid }
    }

    private var driver: AppDriver? = null

    @After
    fun close() {
        driver?.close()
    }

    private fun openTasks(): AppDriver = AppDriver().apply {
        driver = this
        click("任务")
        waitFor("做任务赚积分")
    }

    private fun reward(extra: String = "") = ApiStandIn.post("/stub/reward", """{"userId":"$uid","extra":"$extra"}""")

    /** Drags the page down from its upper part, as a finger pulls to refresh. */
    private fun AppDriver.pull() {
        val view = (activity.window.decorView.find { it is ViewRootForTest })!!
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float) {
            val event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, view.width / 2f, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
            idle(16)
        }
        send(MotionEvent.ACTION_DOWN, 100f)
        for (step in 1..25) send(MotionEvent.ACTION_MOVE, 100f + step * 24)
        send(MotionEvent.ACTION_UP, 700f)
        idle(1000)
    }

    /** Watches the mediation stand-in's reward video to its end and closes it. */
    private fun AppDriver.watchVideo() {
        val view = { text: String -> activity.window.decorView.find { it is TextView && it.text == text } }
        waitUntil("the reward video played to its end", 20_000) { view("已获得奖励") != null }
        view("关闭")!!.performClick()
    }

    private fun View.find(match: (View) -> Boolean): View? = if (match(this)) this else
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(match) } }

    /** The first clickable element, in the page's order, whose own text is text. */
    private fun AppDriver.button(text: String): SemanticsNode {
        val root = activity.window.decorView.find { it is ViewRootForTest } as ViewRootForTest
        fun SemanticsNode.tree(): List<SemanticsNode> = listOf(this) + children.flatMap { it.tree() }
        return root.semanticsOwner.rootSemanticsNode.tree().first {
            it.config.contains(SemanticsActions.OnClick) && it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == text } == true
        }
    }

    /** Waits until the screen shows exactly text, e.g. the balance "20" (waitFor would take "+20" for it). */
    private fun AppDriver.waitShown(text: String) = waitUntil("\"$text\" shown") { text in texts() }

    private fun AppDriver.count(text: String) = texts().count { it == text }

    @Test
    fun pointsHeaderShowsTheBalanceAndPullingRefreshesIt() {
        val app = openTasks()
        assertTrue(app.texts().containsAll(listOf("我的积分", "0")))
        reward()
        app.pull()
        app.waitShown("20")
        assertTrue(app.texts().contains("1/5"))
    }

    @Test
    fun checkInStripShowsTheWeekAndMarksToday() {
        val app = openTasks()
        assertTrue(app.texts().containsAll(listOf("今天", "第2天", "第7天", "+50", "已连签 0 天")))
        assertEquals(2, app.count("+10"))
        reward("checkin")
        app.pull()
        app.waitFor("今日已签")
        assertTrue(app.texts().containsAll(listOf("今天", "已连签 1 天")))
        assertEquals(1, app.count("+10"))
    }

    @Test
    fun checkInWithoutAVideoPostsTheCheckIn() {
        ApiStandIn.post("/stub/video", """{"userId":"$uid","enabled":false}""")
        val app = openTasks()
        assertFalse(app.texts().contains("看视频得积分"))
        app.click("签到 +10")
        app.waitFor("签到成功 +10 积分")
        app.waitFor("今日已签")
        app.waitShown("10")
    }

    @Test
    fun checkInByVideoIsConfirmedByTheServer() {
        val app = openTasks()
        app.click("看视频签到")
        app.watchVideo()
        app.waitFor("签到成功 +10 积分")
        app.waitFor("今日已签")
        assertTrue(runBlocking { PointsRepository.fetchTasks().signIn.done })
    }

    @Test
    fun rewardVideoCreditsPointsUpToTheDailyLimit() {
        repeat(3) { reward() }
        val app = openTasks()
        assertTrue(app.texts().containsAll(listOf("3/5", "60")))
        app.click("去观看")
        app.watchVideo()
        app.waitFor("+20 积分")
        app.waitFor("4/5")
        app.waitShown("80")
        reward()
        app.pull()
        app.waitFor("已看完")
        assertTrue(app.button("已看完").config.contains(SemanticsProperties.Disabled))
        assertEquals(100L, runBlocking { PointsRepository.fetchPoints().available })
    }

    @Test
    fun newbieTasksLeadToTheirPagesAndHideOnceClaimed() {
        val app = openTasks()
        app.click("去绑定")
        app.waitFor("获取验证码")
        app.back()
        app.click("去兑换")
        app.waitFor("积分兑换")
        app.click("任务")
        app.button("去完成").config[SemanticsActions.OnClick].action!!.invoke() // first_rebate's, above the ad wall
        app.idle(1000)
        assertFalse(app.texts().contains("日常任务"))
        runBlocking { ApiStandIn.newPhone().let { AuthRepository.bindPhone(it, ApiStandIn.smsCode(it, SmsScene.Bind)) } }
        app.click("任务")
        app.waitFor("首次兑换")
        assertFalse(app.texts().contains("绑定手机号"))
    }

    @Test
    fun adWallTaskIsStartedFromItsSheetAndClaimedBackOnTheTab() {
        val app = openTasks()
        assertTrue(app.texts().containsAll(listOf("推荐", "购物", "阅读", "游戏", "每日好物", "轻听小说")))
        app.click("阅读")
        assertFalse(app.texts().contains("每日好物"))
        app.click("推荐")
        app.click("每日好物")
        app.waitFor("完成即得")
        assertTrue(app.texts().containsAll(listOf("浏览任务", "+30")))
        app.click("去完成")
        val opened: Intent = shadowOf(app.activity).nextStartedActivity
        assertEquals("dailygoods://home?from=taskwall", opened.dataString)
        app.controller.pause().stop().restart().start().resume() // back from the task's app too soon
        app.waitFor("请继续体验")
        app.click("每日好物")
        app.click("去完成")
        Thread.sleep(5300)
        app.controller.pause().stop().restart().start().resume()
        app.waitFor("任务完成，积分稍后到账")
        app.waitFor("已完成")
        app.waitShown("30") // the task wall's server credited the task's reward
    }
}
