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
import org.robolectric.annotation.GraphicsMode
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    fun homeTabOpensAProductItsDealAndTheOrder() {
        val app = AppDriver()
        app.click("纯棉短袖T恤 男女同款")
        app.click("领券购买")
        // A Taobao link that only its app can use waits for the user's confirmation.
        app.click("打开")
        var started: Intent? = null
        app.waitUntil("the shop link opened") { shadowOf(app.activity).nextStartedActivity?.also { started = it } != null }
        assertTrue(started!!.dataString!!.contains("/shop/tb-1001"))
        // The shop's page records the order, which the Me tab's pending orders then list.
        ApiStandIn.get(started!!.dataString!!)
        app.back()
        app.click("我的")

        app.click("全部")
        app.waitFor("+120")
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
        val app = AppDriver()
        app.click("兑换")
        app.waitFor("可用 200 积分")
        app.click("卡券")
        app.click("咖啡券")
        app.click("咖啡中杯券")
        app.click("确认兑换")
        app.waitFor("兑换成功")
        app.waitFor("可用 100 积分")
        app.click("我的")
        app.click("兑换记录")
        app.waitFor("兑换码")
    }


    @Test
    fun inviteSharesTheCodeAndABadCodeShowsTheServersMessage() {
        val code = runBlocking { InviteRepository.fetchInvite() }.inviteCode
        val app = AppDriver()
        app.click("任务")
        app.click("去邀请")
        app.waitFor(code)
        app.click("分享给好友")
        var started: Intent? = null
        app.waitUntil("the share sheet opened") { shadowOf(app.activity).nextStartedActivity?.also { started = it } != null }
        val send = started!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        app.click("填写邀请人的邀请码")
        app.type(0, "ZZZZZZ2")
        app.click("确定")
        app.waitFor("邀请码不存在")
    }

}
