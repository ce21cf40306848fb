package unnamed

import android.content.Intent
import android.net.Uri
import com.alvalio.wuliao.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// Tall enough that each page shows its whole list.
@Config(qualifiers = "h1600dp")
/** The rebate screens and the Shop, records and invite screens, each job on its screen. */
class RebateScreensTest {
    @Before
    fun start() = runBlocking {
        ApiStandIn.start()
        ApiStandIn.signUp()
        Unit
    }


    private var driver: AppDriver? = null

    @After
    fun close() {
        driver?.close()
    }

    private fun app() = AppDriver().also { driver = it }

    private fun AppDriver.startedIntent(): Intent {
        var started: Intent? = null
        waitUntil("an activity started") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    private fun AppDriver.startedLink(): String = startedIntent().dataString!!

    @Test
    fun homeOpensAStoreCouponAndAPlatformsStorefrontWithTheVipChannel() {
        val app = app()
        app.click("棉语旗舰店 满99减20")
        assertEquals("https://item.example/shop/c-1", app.startedLink())
        app.click("唯品会")
        app.click("轻薄羽绒服")
        app.waitFor("价格与优惠")
        app.waitFor("商品信息")
        app.waitUntil("the listing headed by its category's name") { "服装" in app.texts() }
    }

    @Test
    fun aPlatformsStorefrontListsItsOwnProducts() {
        val app = app()
        app.click("京东")
        app.waitFor("无线蓝牙耳机")
        assertFalse(app.texts().contains("纯棉短袖T恤 男女同款"))
    }

    @Test
    fun homeTabOpensAProductItsDealAndTheOrder() {
        val app = app()
        app.click("纯棉短袖T恤 男女同款")
        app.click("领券购买")
        // A Taobao link that only its app can use waits for the user's confirmation.
        app.click("打开")
        val link = app.startedLink()
        assertTrue(link.contains("/shop/tb-1001"))
        // The shop's page records the order, which the Me tab's pending orders then list.
        ApiStandIn.get(link)
        app.back()
        app.click("我的")

        app.click("全部")
        app.waitFor("+120")
    }

    @Test
    fun aChangedPriceIsShownAgainInsteadOfTheDeal() {
        ApiStandIn.post("/stub/price", """{"id": "dy-4001", "price": 6900}""")
        val app = app()
        app.click("坚果礼盒 1.2kg")
        app.waitFor("¥69")
        ApiStandIn.post("/stub/price", """{"id": "dy-4001", "price": 6500}""")
        app.click("领券购买")
        app.waitFor("¥65")
    }

    @Test
    fun searchFindsSimilarProductsAndAPastedLinkOpensItsProduct() {
        val app = app()
        app.click("淘宝")
        app.click("不锈钢保温杯 500ml")
        app.click("搜索同类商品")
        app.waitFor("搜索商品")
        app.type(0, "看看这个 https://item.example/tb-1001")
        app.click("搜索")
        app.waitFor("纯棉短袖T恤 男女同款")
    }

    @Test
    fun deliveryRedPacketOpensItsLink() {
        val app = app()
        app.click("外卖红包")
        app.click("领饿了么红包")
        assertEquals("https://delivery.example/eleme", app.startedLink())
    }

    @Test
    fun meituanOffersFollowTheChosenCity() {
        val app = app()
        app.click("美团优惠")
        app.click("选择城市")
        app.click("北京")
        app.waitFor(runBlocking { CpsApi.searchMeituanProducts("", "110100") }.items.first().title)
        app.click("北京")
        app.click("上海") // the province, then its city
        app.click("上海")
        app.waitFor("生煎包双人餐")
        assertFalse(app.texts().contains("双人火锅套餐"))
    }

    @Test
    fun aSearchFromAMeituanCityPageKeepsTheCity() {
        val app = app()
        app.click("美团优惠")
        app.click("选择城市")
        app.click("上海") // the province, then its city
        app.click("上海")
        app.click("生煎包双人餐")
        app.click("搜索同类商品")
        app.type(0, "火锅")
        app.click("搜索")
        app.waitFor("没有找到可推广商品")
        app.back()
        app.back()
        app.type(0, "火锅", submit = true) // the city page's search box
        app.waitFor("没有找到可推广商品")
    }

    @Test
    fun webOfferOpensTheCategoryLinkOrAsksForAPhone() {
        val app = app()
        app.click("外卖优惠")
        fun webViewIn(v: View): WebView? = v as? WebView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }
        app.waitUntil("the offer page loaded") { webViewIn(app.activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } == "https://local.example/takeout" }
        app.back()
        app.click("电影票优惠")
        app.click("去绑定")
        app.waitFor("绑定手机号")
    }

    @Test
    fun flashOffersLocateByPermissionListStoresAndTheStoreSheetOpensTheStore() {
        val application = org.robolectric.RuntimeEnvironment.getApplication()
        application.getSharedPreferences("flash-location", 0).edit().clear().commit()
        val locations = shadowOf(application.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 39.95; longitude = 116.30 })
        val app = app()
        app.click("淘宝闪购")
        app.click("使用当前位置")
        val request = shadowOf(app.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), request.requestedPermissions.toList())
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        app.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        app.waitFor("通用红包")
        app.click("鲜果切水果店")
        app.click("去下单")
        assertEquals("https://flash.example/store/fs-1", app.startedLink())
    }

    @Test
    fun redeemLowersTheBalanceAndShowsInTheRecords() {
        val uid = runBlocking { PointsRepository.fetchTasks().uid }
        repeat(5) { ApiStandIn.post("/stub/reward", """{"userId": "$uid", "extra": ""}""") }
        // The first redemption also pays the 200-point newbie task, so it is made here: 100 - 100 + 200.
        runBlocking { RedeemRepository.redeem(RedeemRepository.loadProducts().items.single { it.kind == "clone" }, "") }
        val app = app()
        app.click("兑换")
        app.waitFor("可用 200 积分")
        assertTrue(app.readableOnWhite("可用 200 积分"))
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
    fun inviteSharesTheCodeWithALinkThatOpensTheAppAndABadCodeShowsTheServersMessage() {
        val code = runBlocking { InviteRepository.fetchInvite() }.inviteCode
        val app = app()
        app.click("任务")
        app.click("去邀请")
        app.waitFor(code)
        app.click("分享给好友")
        val send = app.startedIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(code))
        // A browser resolves the shared link, and the same code as ?code=, to the app.
        val link = Regex("https://\\S+").find(send.getStringExtra(Intent.EXTRA_TEXT)!!)!!.value
        for (uri in listOf(link, "https://api.service.example/invite?code=$code")) {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)
            assertEquals(MainActivity::class.java.name, app.activity.packageManager.resolveActivity(view, 0)?.activityInfo?.name)
        }
        app.click("填写邀请人的邀请码")
        app.type(0, "ZZZZZZ2")
        app.click("确定")
        app.waitFor("邀请码不存在")
    }

}
