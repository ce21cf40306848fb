package unnamed

import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app's start and shell from MainActivity: the login gate, the auth screens, Me, ledger, rules and settings. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellTest {
    private fun sms(phone: String, purpose: String) = "^SMS code for $phone \\($purpose\\): (\\d+)"

    private var app: AppDriver? = null

    private fun driver(link: Uri? = null) = AppDriver(link).also { app = it }

    @Before
    fun signOut() = runBlocking { ApiStandIn.start() }

    @After
    fun close() {
        app?.close()
    }

    /** Signs a new account up on the stand-in; it stays signed in unless signedIn is false. */
    private fun account(signedIn: Boolean = true): String = runBlocking {
        ApiStandIn.signUp().also { if (!signedIn) AuthRepository.logout() }
    }

    /** Fills a code form's phone, captcha and SMS code fields as the stand-in sends them. */
    private fun AppDriver.fillCodeForm(phone: String, purpose: String) {
        type(0, phone)
        typeCaptcha(1)
        click("获取验证码")
        typePrinted(2, sms(phone, purpose))
    }

    @Test
    fun gatedTabOpensLoginAndPasswordLoginGoesOnToIt() {
        val phone = account(signedIn = false)
        val app = driver()
        app.click("我的")
        app.waitFor("密码登录")
        app.type(0, phone)
        app.type(1, "wrong1234")
        app.click("登录")
        app.click("同意并继续")
        app.waitFor("手机号或密码错误")
        app.type(0, "${phone.take(3)} ${phone.substring(3, 7)} ${phone.takeLast(4)}") // pasted with spaces
        app.type(1, "abc12345")
        app.click("登录")
        app.waitFor("用户" + phone.takeLast(4))
        assertTrue(app.texts().containsAll(listOf("可用积分", "在路上", "积分明细", "设置")))
    }

    @Test
    fun codeLoginSendsACodeAndSubmitsAtSixDigits() {
        val phone = account(signedIn = false)
        val app = driver()
        app.click("任务")
        app.click("验证码登录")
        app.type(0, phone)
        app.typeCaptcha(1)
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        app.click("获取验证码")
        app.waitFor("已发送至 +86 $phone")
        assertTrue(app.texts().any { it.endsWith("秒后重发") })
        app.typePrinted(0, sms(phone, "login"))
        app.waitFor("每日签到")
        assertTrue(AuthRepository.loggedInFlow.value)
    }

    @Test
    fun unregisteredNumberIsOfferedRegistration() {
        val app = driver()
        app.click("我的")
        app.click("验证码登录")
        app.type(0, ApiStandIn.newPhone())
        app.typeCaptcha(1)
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        app.click("获取验证码")
        app.click("去注册")
        app.waitFor("注册并登录")
    }

    @Test
    fun registerTakesTheInviteCodeOfTheOpeningLinkAfterConsent() {
        val inviterPhone = account()
        val inviter = runBlocking { InviteRepository.fetchInvite().also { AuthRepository.logout() } }
        val phone = ApiStandIn.newPhone()
        val app = driver(Uri.parse("https://api.service.example/invite?code=${inviter.inviteCode}"))
        app.click("我的")
        app.click("注册新账号")
        assertFalse(app.texts().contains(inviter.inviteCode))
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        app.waitFor(inviter.inviteCode)
        app.fillCodeForm(phone, "register")
        app.type(3, "short")
        app.click("注册并登录")
        app.waitFor("密码需 8–20 位，包含字母和数字")
        app.type(3, "abc12345")
        app.click("注册并登录")
        app.waitFor("用户" + phone.takeLast(4))
        runBlocking {
            AuthRepository.login(inviterPhone, "abc12345")
            assertEquals(1, InviteRepository.fetchInvite().invitedCount)
            AuthRepository.logout()
        }
        // The code is used up: the next register form does not offer it again.
        app.idle()
        app.click("我的")
        app.click("注册新账号")
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        assertFalse(app.texts().contains(inviter.inviteCode))
    }

    @Test
    fun registerFormTakesTheCodeOfInviteLinksOnlyAndOfTheNewestOne() {
        val app = driver(Uri.parse("https://api.service.example/promo/summer"))
        app.click("我的")
        app.click("注册新账号")
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        assertFalse(app.texts().contains("SUMMER"))
        for (code in listOf("AAAA222", "BBBB333")) {
            app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.service.example/invite/$code")))
            app.back()
            app.click("注册新账号")
            app.click("已阅读并同意《用户协议》和《隐私政策》")
            app.waitFor(code)
        }
    }

    @Test
    fun aLinkThatReachesTheRunningAppFillsTheOpenRegisterFormUnlessACodeWasTyped() {
        val app = driver(Uri.parse("https://api.service.example/invite/AAAA222"))
        app.click("我的")
        app.click("注册新账号")
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        app.waitFor("AAAA222")
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.service.example/invite?code=BBBB333")))
        app.waitFor("BBBB333")
        assertFalse(app.texts().contains("AAAA222"))
        app.type(4, "CCCC444")
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.service.example/invite/DDDD555")))
        app.idle()
        assertTrue(app.texts().contains("CCCC444"))
    }

    @Test
    fun smsCodeIsSentAgainWithTheCaptchaThatReplacesTheUsedOneWhenTheCountdownEnds() {
        val app = driver()
        app.click("我的")
        app.click("注册新账号")
        app.type(0, ApiStandIn.newPhone())
        app.typeCaptcha(1)
        val used = app.captchaId()
        app.click("获取验证码")
        app.waitUntil("a new captcha after the countdown", 70_000) { app.captchaId() != used }
        app.typeCaptcha(1)
        app.click("获取验证码")
        app.waitFor("秒后重发")
        assertFalse(app.texts().any { it.startsWith("图形验证码错误") })
    }

    @Test
    fun resetPasswordThenLoginWithTheNewOne() {
        val phone = account(signedIn = false)
        val app = driver()
        app.click("我的")
        app.click("忘记密码")
        app.fillCodeForm(phone, "reset")
        app.type(3, "new12345")
        app.click("确认")
        app.waitFor("密码已重置，请重新登录")
        app.type(0, phone)
        app.type(1, "new12345")
        app.click("已阅读并同意《用户协议》和《隐私政策》")
        app.click("登录")
        app.waitFor("用户" + phone.takeLast(4))
    }

    @Test
    fun bindPhoneFromMe() {
        account()
        val app = driver()
        app.click("我的")
        app.click("未绑定手机号")
        val phone = ApiStandIn.newPhone()
        app.fillCodeForm(phone, "bind")
        app.click("绑定")
        app.waitFor("手机号已绑定")
        assertFalse(app.texts().contains("未绑定手机号"))
    }

    @Test
    fun ledgerShowsItsTabsAndLoadsMoreByTheLastEntry() {
        account()
        runBlocking {
            val link = CpsApi.createCoupon(CpsApi.fetchProduct("jd-2001"))
            repeat(31) { ApiStandIn.get(link.url) }
            ApiStandIn.post("/stub/reward", """{"userId":"${PointsRepository.fetchTasks().uid}","extra":""}""")
        }
        val app = driver()
        app.click("我的")
        app.click("积分明细")
        app.waitFor("看视频得积分")
        // The list's footer loads the page after the last entry: 29 + 2 pending rebates, none twice.
        app.scrollToEnd()
        app.waitUntil("all 31 pending entries listed") { app.texts().count { it.endsWith("· 在路上") } == 31 }
        app.idle(1000)
        assertEquals(31, app.texts().count { it.endsWith("· 在路上") })
        assertFalse(app.texts().contains("加载中"))
        app.click("使用")
        app.waitFor("还没有积分记录")
    }

    @Test
    fun rulesAndSettingsThenLogout() {
        account()
        val app = driver()
        app.click("我的")
        app.click("积分规则")
        app.waitFor("积分不能购买、提现或转赠。", 2000)
        app.back()
        app.click("设置")
        assertTrue(app.texts().containsAll(listOf("手机号", "未绑定", "关于划算吧", "v0.1.0")))
        app.click("退出登录")
        app.click("取消")
        assertTrue(AuthRepository.loggedInFlow.value)
        app.click("退出登录")
        app.click("退出")
        app.waitFor("首页")
        assertFalse(AuthRepository.loggedInFlow.value)
        assertFalse(app.texts().contains("关于划算吧"))
    }

    @Test
    fun signedOutByTheServerResetsTheStack() {
        val phone = account()
        val app = driver()
        app.click("我的")
        app.waitFor("积分明细")
        runBlocking { AuthRepository.resetPassword(phone, ApiStandIn.smsCode(phone, SmsScene.Reset), "new12345") }
        app.click("积分明细")
        app.waitFor("首页")
        assertFalse(AuthRepository.loggedInFlow.value)
        assertFalse(app.texts().contains("全部"))
    }
}
