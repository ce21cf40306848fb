package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PointsRepositoryTest {
    @Before
    fun start() = ApiStandIn.startSignedUp()

    @Test
    fun rewardVideosCreditPointsAndTheQuota() = runBlocking {
        val tasks = PointsRepository.fetchTasks()
        val video = tasks.activeAd!!
        assertEquals(0, video.watchedCount)
        assertEquals(listOf("bind_phone", "first_redeem", "first_rebate"), tasks.tasks.map { it.type })
        assertEquals(200, ApiStandIn.post("/stub/reward", """{"userId":"${video.adUnitId}","extra":""}"""))
        assertEquals(1, PointsRepository.fetchTasks().activeAd!!.watchedCount)
        assertEquals(20L, PointsRepository.fetchPoints().available)
        PointsRepository.clearStates()
        PointsRepository.refreshPointsFromCache()
        assertEquals(20L, PointsRepository.pointsFlow.value?.available)
    }

    @Test
    fun checkInCreditsTheDaysRewardOnce() = runBlocking {
        val signIn = PointsRepository.fetchTasks().signIn
        assertEquals(signIn.rewards[signIn.slot], PointsRepository.checkIn())
        assertTrue(PointsRepository.fetchTasks().signIn.done)
        assertEquals("already_checked_in", runCatching { PointsRepository.checkIn() }.exceptionOrNull().let { (it as ApiException).code })
        val uid = PointsRepository.checkinFlow.value!!.uid
        AuthRepository.logout()
        ApiStandIn.signUp()
        assertEquals(200, ApiStandIn.post("/stub/reward", """{"userId":"${PointsRepository.fetchTasks().uid}","extra":"checkin"}"""))
        assertTrue(PointsRepository.fetchTasks().signIn.done && uid != PointsRepository.checkinFlow.value!!.uid)
    }

    @Test
    fun ledgerPagesByTheLastEntry() = runBlocking {
        val link = CpsApi.createCoupon(CpsApi.fetchProduct("jd-2001"))
        repeat(31) { ApiStandIn.get(link.url) }
        ApiStandIn.post("/stub/reward", """{"userId":"${PointsRepository.fetchTasks().uid}","extra":""}""")
        val first = PointsRepository.fetchLedger(UiState.All, null)
        val rest = PointsRepository.fetchLedger(UiState.All, first.last().id)
        assertEquals(30, first.size)
        assertEquals(33, (first + rest).map { it.id }.distinct().size)
        assertEquals("pending", rest.last { it.title.startsWith("返利") }.status)
        assertEquals(0, PointsRepository.fetchLedger(UiState.Out, null).size)
        assertEquals(300L * 31, PointsRepository.fetchPoints().onTheWay)
    }
}
