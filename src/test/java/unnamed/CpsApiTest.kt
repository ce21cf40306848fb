package unnamed

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CpsApiTest {
    @Before
    fun start() = ApiStandIn.startSignedUp()

    private suspend fun errorOf(block: suspend () -> Unit) = (runCatching { block() }.exceptionOrNull() as ApiException).code

    @Test
    fun productsAreSearchedPagedAndResolved() = runBlocking {
        assertEquals(listOf("tb-1001", "tb-1002"), CpsApi.searchProducts(platform = "taobao").map { it.id })
        assertEquals(listOf("pdd-3001"), CpsApi.searchProducts(fetchPool = "subsidy").map { it.id })
        val vip = CpsApi.fetchProduct("vip-5001")
        assertEquals(17900, vip.vipDetail?.finalPrice)
        assertEquals("tb-1001", CpsApi.resolveProduct("快看 https://item.example/tb-1001 好物").id)
        assertEquals("not_found", errorOf { CpsApi.resolveProduct("nothing") })
        val meituan = CpsApi.searchMeituanProducts("", "110100")
        assertEquals(2 to false, meituan.items.size to meituan.hasMore)
        assertEquals(listOf("dy-4001"), CpsApi.searchDouyinProducts("坚果", "", 1).items.map { it.id })
        assertEquals(listOf("北京", "上海", "广州", "深圳"), CpsApi.fetchCities().map { it.name })
    }

    @Test
    fun storefrontAndPendingCountAreCachedForTheNextStart() = runBlocking {
        val store = CpsApi.fetchStore("vip", "")
        assertEquals("vip-5001", store.sections.single().items.single().id)
        assertEquals(store, CpsApi.loadCachedStore("vip", ""))
        assertEquals(0, CpsApi.fetchPendingOrderCount())
        assertEquals(0, CpsApi.getPendingOrderCount())
    }

    @Test
    fun couponLinksBecomeOrders() = runBlocking {
        val product = CpsApi.fetchProduct("dy-4001")
        assertEquals("douyin_coupon_changed", errorOf { CpsApi.createCoupon(product.copy(priceCents = 1)) })
        val link = CpsApi.createCoupon(product)
        ApiStandIn.get(link.url)
        assertEquals(1, CpsApi.fetchPendingOrderCount())
        assertEquals(listOf(product.title), CpsApi.fetchOrders("pending", null).map { it.title })
        assertEquals(emptyList<ListItem>(), CpsApi.fetchOrders("settled", null))
        assertTrue(PointsRepository.fetchTasks().tasks.single { it.type == "first_rebate" }.claimed)
        assertTrue(CpsApi.createCoupon(CpsApi.fetchProduct("tb-1001")).isAppOnly)
    }

    @Test
    fun localAndDeliveryLinksOpen() = runBlocking {
        val cinema = CpsApi.fetchCategories().single { it.name.contains("电影") }
        assertEquals("cinema_phone_required", errorOf { CpsApi.fetchLocalLink(cinema.link) })
        val takeout = CpsApi.fetchCategories().single { it.name.contains("外卖") }
        assertTrue(CpsApi.fetchLocalLink(takeout.link).url.startsWith("https://"))
        assertEquals("imeituan://redpacket", CpsApi.fetchDeliveryLink("meituan").appURL)
    }

    @Test
    fun flashStoresAndActivities() = runBlocking {
        val page = CpsApi.fetchFlashStores(39.95, 116.30, "", "distance", "")
        assertEquals(listOf("fs-2", "fs-1"), page.items.map { it.id })
        assertTrue(page.items.first().details.contains("米"))
        assertEquals(listOf(false, true), CpsApi.fetchFlashActivities().map { it.appOnly })
        assertEquals("https://flash.example/activity/10144", CpsApi.fetchFlashActivity("10144").url)
    }
}
