package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RedeemRepositoryTest {
    private suspend fun errorOf(block: suspend () -> Unit) = (runCatching { block() }.exceptionOrNull() as ApiException).code

    @Test
    fun redeemSpendsPointsAndIsRecorded() = runBlocking {
        ApiStandIn.start()
        ApiStandIn.signUp()
        val catalog = RedeemRepository.loadProducts()
        assertEquals(catalog, RedeemRepository.productsFlow.value)
        val coffee = catalog.items.single { it.kind == "clone" }
        val video = catalog.items.first { it.brandId == "tencent" }
        assertEquals("insufficient_points", errorOf { RedeemRepository.redeem(coffee, "") })
        val uid = PointsRepository.fetchTasks().uid
        repeat(5) { ApiStandIn.post("/stub/reward", """{"userId":"$uid","extra":""}""") }
        assertEquals("price_changed", errorOf { RedeemRepository.redeem(coffee.copy(now = coffee.base), "") })
        assertEquals("invalid_phone", errorOf { RedeemRepository.redeem(video, "12") })
        RedeemRepository.redeem(coffee, "")
        assertEquals(200L, PointsRepository.fetchPoints().available)
        val record = RedeemRepository.fetchRedemptions().single()
        assertEquals(coffee.title to coffee.now, record.title to record.points)
        assertTrue(record.code.isNotEmpty() && record.phone.isEmpty())
        assertTrue(PointsRepository.fetchTasks().tasks.single { it.type == "first_redeem" }.claimed)
    }
}
