package unnamed

import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
/** The rebate screens (issue 9) and the Shop, records and invite screens (issue 8), each job on its screen. */
class RebateScreensTest {
    @Before
    fun start() = runBlocking {
        ApiStandIn.start()
        ApiStandIn.signUp()
        Unit
    }


    @Test
    fun storefrontShowsSectionsAndCouponsAndOpensAProduct() {
        val ui = ScreenTester { MarketChannelScreen(it, "") }
        ui.await("纯棉短袖T恤")
        ui.await("满99减20")
        ui.click("纯棉短袖T恤")
        assertEquals(Destination.RebateDetail("tb-1001"), ui.awaitPushed())
        ui.click("棉语旗舰店 满99减20")
        assertEquals("https://item.example/shop/c-1", ui.startedIntent().dataString)
    }

    @Test
    fun searchFindsProductsAndAPastedLinkOpensItsProduct() {
        val ui = ScreenTester { RebateSearchScreen(it, "保温杯", "") }
        ui.await("不锈钢保温杯")
        ui.type("看看这个 https://item.example/tb-1001")
        ui.click("搜索")
        assertEquals(Destination.RebateDetail("tb-1001"), ui.awaitPushed())
    }

    @Test
    fun aDealOpensTheShopLinkAndBecomesAnOrder() {
        val ui = ScreenTester { RebateDetailScreen(it, "jd-2001") }
        ui.click("领券购买")
        val link = ui.startedIntent()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertTrue(link.dataString!!.contains("/shop/jd-2001"))
        ApiStandIn.get(link.dataString!!)
        val orders = ScreenTester { RebateOrdersScreen(it, "pending") }
        val title = runBlocking { CpsApi.fetchProduct("jd-2001") }.title
        orders.await(title)
        orders.await("+")
    }

    @Test
    fun anAppOnlyTaobaoLinkWaitsForConfirmation() {
        val ui = ScreenTester { RebateDetailScreen(it, "tb-1001") }
        ui.click("领券购买")
        ui.click("打开")
        assertTrue(ui.startedIntent().dataString!!.contains("/shop/tb-1001"))
    }

    @Test
    fun vipProductShowsItsChannelDetail() {
        val ui = ScreenTester { RebateDetailScreen(it, "vip-5001") }
        ui.await("价格与优惠")
        ui.await("商品信息")
    }

    @Test
    fun deliveryRedPacketOpensItsLink() {
        val ui = ScreenTester { RebateDelivery(it) }
        ui.click("领饿了么红包")
        assertEquals("https://delivery.example/eleme", ui.startedIntent().dataString)
    }

    @Test
    fun meituanOffersFollowTheChosenCity() {
        val ui = ScreenTester { meituanOffers(it) }
        ui.click("选择城市")
        ui.click("北京")
        val first = runBlocking { CpsApi.searchMeituanProducts("", "110100") }.items.first().title
        ui.await(first)
    }

    @Test
    fun webOfferOpensTheCategoryLinkOrAsksForAPhone() {
        val ui = ScreenTester { OfferWebContent(it, "外卖", null) }
        ui.idle(2000)
        fun webViewIn(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }
        assertEquals("https://local.example/takeout", shadowOf(webViewIn(ui.activity.window.decorView)!!).lastLoadedUrl)

        val cinema = ScreenTester { OfferWebContent(it, "电影", null) }
        cinema.click("去绑定")
        assertEquals(Destination.BindPhone, cinema.awaitPushed())
    }

    @Test
    fun flashOffersListStoresAndTheStoreSheetOpensTheStore() {
        val prefs = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("flash-location", 0)
        prefs.edit().putString("lat", "39.95").putString("lon", "116.30").putString("area", "北京中心").commit()
        val ui = ScreenTester { FlashOffersScreen(it) }
        ui.await("通用红包")
        ui.click("鲜果切水果店")
        ui.click("去下单")
        assertEquals("https://flash.example/store/fs-1", ui.startedIntent().dataString)
    }

    @Test
    fun redeemLowersTheBalanceAndShowsInTheRecords() {
        val uid = runBlocking { PointsRepository.fetchTasks().uid }
        repeat(5) { ApiStandIn.post("/stub/reward", """{"userId": "$uid", "extra": ""}""") }
        // The first redemption also pays the 200-point newbie task, so it is made here: 100 - 100 + 200.
        runBlocking { RedeemRepository.redeem(RedeemRepository.loadProducts().items.single { it.kind == "clone" }, "") }
        val shop = ScreenTester { ShopTab(it) }
        shop.await("可用 200 积分")
        shop.click("卡券")
        shop.click("咖啡券")
        shop.click("咖啡中杯券")
        shop.click("确认兑换")
        shop.await("可用 100 积分")

        shop.awaitMessage("兑换成功")
        val records = ScreenTester { recordsScreen(it) }
        records.await("咖啡中杯券")
        records.await("兑换码")
    }

    @Test
    fun inviteSharesTheCodeAndABadCodeShowsTheServersMessage() {
        val ui = ScreenTester { InviteScreen(it) }
        val code = runBlocking { InviteRepository.fetchInvite() }.inviteCode
        ui.await(code)
        ui.click("分享给好友")
        val send = ui.startedIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        ui.click("填写邀请人的邀请码")
        ui.type("ZZZZZZ2")
        ui.click("确定")
        assertEquals("邀请码不存在", ui.awaitMessage("邀请码"))
    }
}
