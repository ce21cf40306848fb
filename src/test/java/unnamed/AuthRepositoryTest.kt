package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    @Before
    fun start() = runBlocking { ApiStandIn.start() }

    private suspend fun expectError(code: String, block: suspend () -> Unit) {
        try {
            block()
            fail("expected $code")
        } catch (e: ApiException) {
            assertEquals(code, e.code)
        }
    }

    @Test
    fun passwordLoginSignsInAndLoadsTheProfile() = runBlocking {
        val phone = ApiStandIn.signUp(password = "pass1234")
        AuthRepository.logout()
        expectError("wrong_password") { AuthRepository.login(phone, "wrong1234") }
        assertFalse(AuthRepository.loggedInFlow.value)
        AuthRepository.login("+86 $phone", "pass1234")
        assertTrue(AuthRepository.loggedInFlow.value)
        assertEquals("用户" + phone.takeLast(4), AuthRepository.userFlow.value?.displayName)
    }

    @Test
    fun codeLoginAsksUnknownNumbersToRegister() = runBlocking {
        assertFalse(AuthRepository.sendLoginCode(ApiStandIn.newPhone(), ApiStandIn.captchaAnswer()))
        val phone = ApiStandIn.signUp()
        AuthRepository.logout()
        assertTrue((runCatching { AuthRepository.sendLoginCode(phone, "0000x") }.exceptionOrNull() as ApiException).retryable)
        val code = ApiStandIn.smsCode(phone, SmsScene.Login)
        expectError("invalid_code") { AuthRepository.loginWithCode(phone, "999999x") }
        AuthRepository.loginWithCode(phone, code)
        assertTrue(AuthRepository.loggedInFlow.value)
    }

    @Test
    fun registerWithAnInviteCodeRewardsTheInviter() = runBlocking {
        ApiStandIn.signUp()
        val inviter = InviteRepository.fetchInvite()
        AuthRepository.logout()
        ApiStandIn.signUp(inviteCode = " ${inviter.inviteCode.lowercase()} ")
        assertFalse(InviteRepository.fetchInvite().canBindInviter)
        expectError("weak_password") { ApiStandIn.signUp(password = "letters") }
    }

    @Test
    fun resetPasswordReplacesThePasswordAndEndsSessions() = runBlocking {
        val phone = ApiStandIn.signUp(password = "old12345")
        AuthRepository.resetPassword(phone, ApiStandIn.smsCode(phone, SmsScene.Reset), "new12345")
        expectError("signed_out") { AuthRepository.fetchUser() }
        assertFalse(AuthRepository.loggedInFlow.value)
        expectError("wrong_password") { AuthRepository.login(phone, "old12345") }
        AuthRepository.login(phone, "new12345")
    }

    @Test
    fun bindPhoneMarksThePhoneBoundAndCompletesTheTask() = runBlocking {
        ApiStandIn.signUp()
        assertFalse(AuthRepository.userFlow.value!!.phoneBound)
        val other = ApiStandIn.newPhone()
        AuthRepository.bindPhone(other, ApiStandIn.smsCode(other, SmsScene.Bind))
        assertEquals(other, AuthRepository.userFlow.value?.phoneNumber)
        assertTrue(PointsRepository.fetchTasks().tasks.single { it.type == "bind_phone" }.claimed)
    }

    @Test
    fun logoutAndSignedOutClearTheSession() = runBlocking {
        ApiStandIn.signUp()
        PointsRepository.fetchPoints()
        AuthRepository.logout()
        assertNull(AuthRepository.userFlow.value)
        assertNull(PointsRepository.pointsFlow.value)
        assertNull(ApiCache.get("/v1/me"))
        expectError("signed_out") { PointsRepository.fetchTasks() }
        assertFalse(AuthRepository.loggedInFlow.value)
    }
}
