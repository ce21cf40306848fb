package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InviteRepositoryTest {
    @Test
    fun bindingAnInviterRewardsItAndSharesTheFriendsPoints() = runBlocking {
        ApiStandIn.start()
        val inviter = ApiStandIn.signUp()
        val code = InviteRepository.fetchInvite().inviteCode
        assertEquals("self_invite", (runCatching { InviteRepository.bindInviter(code) }.exceptionOrNull() as ApiException).code)
        AuthRepository.logout()
        val friend = ApiStandIn.signUp()
        assertTrue(InviteRepository.fetchInvite().canBindInviter)
        InviteRepository.bindInviter(" ${code.lowercase()} ")
        assertFalse(InviteRepository.fetchInvite().canBindInviter)
        ApiStandIn.post("/stub/reward", """{"userId":"${PointsRepository.fetchTasks().uid}","extra":""}""")
        AuthRepository.logout()
        AuthRepository.login(inviter, "abc12345")
        val info = InviteRepository.fetchInvite()
        assertEquals(listOf(1, 500, 2), listOf(info.invitedCount, info.registerRewardTotal, info.shareRewardTotal))
        assertEquals(friend.take(3) + "****" + friend.takeLast(4), info.invitees.single().nickname)
        assertTrue(InviteRepository.buildShareText(info).contains(code))
        assertEquals(502L, PointsRepository.fetchPoints().available)
    }
}
