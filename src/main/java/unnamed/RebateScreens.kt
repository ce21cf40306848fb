package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * A product feed that pages through LoadCouponsCoroutine: the seed items first, then each page as the end of the
 * list comes into view, until the coroutine marks the end.
 */
private class ProductFeed(
    val platform: String,
    val source: String,
    val keyword: String,
    val searchText: MutableState<String> = mutableStateOf(""),
) {
    val cursor = mutableStateOf("")
    val ended = mutableStateOf(false)
    val pages = mutableIntStateOf(0)
    val items = mutableStateOf(emptyList<ProductItem>())
    val loading = mutableStateOf(false)

    fun loader(seed: List<ProductItem>, sink: EventSink) = LoadCouponsCoroutine(
        platform.isEmpty(), source, platform, keyword, seed, sink, searchText, cursor, ended, pages, items, loading,
    )
}

/** The feed's rows after the items above it; loads the next page while its end is in view. */
private fun LazyListScope.feedItems(feed: ProductFeed, seed: List<ProductItem>, sink: EventSink, onLoad: () -> Unit) {
    val all = seed + feed.items.value
    val rows = ChannelCouponContent(all, sink)
    items(all.size) { rows(this, it) }
    item {
        LaunchedEffect(all.size, feed.ended.value, feed.loading.value) {
            if (!feed.ended.value && !feed.loading.value) onLoad()
        }
        when {
            feed.loading.value -> MarketChannelSingletons.getLoadingLambda()(this)
            all.isEmpty() && feed.ended.value -> RebateMessage("没有找到可推广商品")
        }
    }
}

@Composable
private fun rememberFeedLoader(feed: ProductFeed, seed: List<ProductItem>, sink: EventSink): () -> Unit {
    val scope = rememberCoroutineScope()
    return {
        feed.loading.value = true
        scope.launch { feed.loader(seed, sink)(this) }
    }
}

/**
 * The rebate storefront of a platform ("" is the Home tab's mix of platforms): its sections as tag tiles, the
 * store coupons, and the chosen section's products followed by feed pages; a search box leads to the search page.
 */
@Composable
fun MarketChannelScreen(sink: EventSink, platform: String, section: String = "", city: String = "", cityName: String = "") {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var store by remember(platform, city) { mutableStateOf(CpsApi.loadCachedStore(platform, city)) }
    var reload by remember { mutableIntStateOf(0) }
    LaunchedEffect(platform, city, reload) {
        try {
            store = CpsApi.fetchStore(platform, city)
        } catch (e: ApiException) {
            sink.showError(e.message)
        }
    }
    val sections = store?.sections.orEmpty()
    // The first section is the recommended one, shown as 推荐.
    val tags = sections.mapIndexed { i, s -> if (i == 0) "" else s.title }
    val query = rememberSaveable { mutableStateOf(sections.firstOrNull { it.id == section }?.title.orEmpty()) }
    val searchText = rememberSaveable { mutableStateOf("") }
    val chosen = sections.getOrNull(tags.indexOf(query.value).coerceAtLeast(0))
    val feed = remember(platform, city, chosen?.id) { ProductFeed(platform, chosen?.id.orEmpty(), city, searchText) }
    val load = rememberFeedLoader(feed, chosen?.items.orEmpty(), sink)
    val selectedCoupon = remember { mutableStateOf<CpsApi.Coupon?>(null) }
    selectedCoupon.value?.let { coupon ->
        LaunchedEffect(coupon) {
            openDeepLink(context, sink, AppLink(coupon.url, false, false))
            selectedCoupon.value = null
        }
    }
    val listState = rememberLazyListState()
    val tagRows = tags.chunked(3)
    Column(Modifier.fillMaxSize().background(AppColors.contentBackground())) {
        if (cityName.isNotEmpty()) TopBar(cityName) { sink.back() }
        LazyColumn(Modifier.weight(1f), state = listState) {
            item { StoreSearchBox(sink, platform, city) }
            if (platform.isEmpty()) item { ChannelEntries(sink) }
            if (store?.incomplete == true) {
                item {
                    Row(Modifier.fillMaxWidth().clickable { reload++ }.padding(14.dp), content = MarketChannelSingletons.getPartialFailLambda())
                }
            }
            val coupons = store?.coupons.orEmpty()
            if (store != null && coupons.isEmpty()) item(content = MarketChannelSingletons.getEmptyCouponLambda())
            val couponRow = StoreCouponRow(coupons, selectedCoupon)
            items(coupons.size) { couponRow(this, it) }
            val tagRow = TagRowContent(tagRows, query, feed.searchText)
            items(tagRows.size) { i ->
                Box(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) { tagRow(this@items, i) }
            }
            if (chosen != null) {
                feedItems(feed, chosen.items, sink, load)
            } else if (store == null) {

                item(content = MarketChannelSingletons.getLoadingLambda())
            }
        }
    }
    // Choosing a tag scrolls its products into view. The helper counts two rows above the tags (the search box and
    // the first coupon row, or the empty-coupon row); the entries, the partial-fail row and further coupons add theirs.
    LaunchedEffect(query.value) {
        val extraRows = (if (platform.isEmpty()) 1 else 0) + (if (store?.incomplete == true) 1 else 0) +
            (store?.coupons.orEmpty().size - 1).coerceAtLeast(0)
        if (chosen != null && listState.firstVisibleItemIndex > 0) ScrollToItemCoroutine(listState, tagRows.size + extraRows)
    }
}

/** The Home storefront's ways into the other rebate pages: each platform's storefront, the offers and the local categories. */
@Composable
private fun ChannelEntries(sink: EventSink) {
    var categories by remember { mutableStateOf(emptyList<CpsApi.LocalCategory>()) }
    LaunchedEffect(Unit) {
        categories = try { CpsApi.fetchCategories() } catch (e: ApiException) { emptyList() }
    }
    val entries = listOf("taobao", "jd", "pdd", "douyin", "vip").map { platformBadge(it) to Destination.Storefront(it, "", "", "") } +
        listOf("美团优惠" to Destination.MeituanOffers, "淘宝闪购" to Destination.FlashOffers, "外卖红包" to Destination.RebateDelivery) +
        categories.map { it.name to Destination.OfferWeb(it.name, null) }
    Column(Modifier.padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        entries.chunked(5).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (label, destination) ->
                    Text(
                        label,
                        Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(AppColors.surface())
                            .clickable { sink.navigate(destination) }.padding(vertical = 10.dp),
                        color = AppColors.textPrimary(),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                    )
                }
                repeat(5 - row.size) { Box(Modifier.weight(1f)) }
            }
        }
    }
}

/** The storefront's search box; 取消 puts back the empty text, a search opens the search page. */
@Composable
private fun StoreSearchBox(sink: EventSink, platform: String, city: String) {
    val focusManager = LocalFocusManager.current
    val text = rememberSaveable { mutableStateOf("") }
    val open = remember { mutableStateOf(false) }
    val field = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val box = remember { mutableStateOf<LayoutCoordinates?>(null) }
    val clearFocus = remember { ClearFocusOnTapCoroutine(focusManager, field, box, open) }
    Row(
        Modifier.fillMaxWidth().onGloballyPositioned { field.value = it }
            .pointerInput(Unit) { awaitEachGesture { with(clearFocus) { run() } } }
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Box(
            Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(20.dp)).background(AppColors.surface())
                .onGloballyPositioned { box.value = it }.padding(horizontal = 14.dp, vertical = 10.dp),
        ) {
            if (text.value.isEmpty()) MarketChannelSingletons.getInputNameLambda()()
            BasicTextField(
                text.value,
                { text.value = it; open.value = true },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = AppColors.textPrimary(), fontSize = 14.sp),
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    if (text.value.isNotBlank()) sink.navigate(Destination.RebateSearch(text.value.trim(), platform, city))
                }),
            )
        }
        if (open.value) Row(Modifier.clickable(onClick = ResetSearchAction("", text, open)).padding(8.dp), content = MarketChannelSingletons.getCancelLambda())
    }
}

/** Search by words, or paste a product link to open that product. */
@Composable
fun RebateSearchScreen(sink: EventSink, query: String, platform: String, city: String) {
    val scope = rememberCoroutineScope()
    val input = rememberSaveable { mutableStateOf(query) }
    val feed = remember(platform, city) { ProductFeed(platform, "feed", city) }
    val submitted = rememberSaveable { mutableStateOf(query) }
    val load = rememberFeedLoader(feed, emptyList(), sink)
    fun submit() {
        val text = input.value.trim()
        if (text.contains("://")) {
            scope.launch {
                try {
                    sink.navigate(Destination.RebateDetail(CpsApi.resolveProduct(text).id))
                } catch (e: ApiException) {
                    sink.showError(e.message)
                }
            }
        } else {
            submitted.value = text
        }
    }
    Column(Modifier.fillMaxSize().background(AppColors.contentBackground())) {
        TopBar("搜索商品") { sink.back() }
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f)) { Input(input.value, { input.value = it }, "输入商品名称或粘贴商品链接", maxLength = 500) }
            Btn("搜索", { submit() }, height = 34.dp)
        }
        key(submitted.value) {
            LaunchedEffect(Unit) {
                feed.searchText.value = submitted.value
                feed.items.value = emptyList()
                feed.pages.intValue = 0
                feed.cursor.value = ""
                feed.ended.value = submitted.value.isEmpty()
            }
            LazyColumn(Modifier.weight(1f)) { feedItems(feed, emptyList(), sink, load) }
        }
    }
}

/** One product: pictures, price, coupon and points, the VIP channel's detail and listing, and the deal. */
@Composable
fun RebateDetailScreen(sink: EventSink, id: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var product by remember { mutableStateOf<ProductItem?>(null) }
    // price_changed and douyin_coupon_changed bump it, which loads the product again.
    val refreshVersion = remember { mutableIntStateOf(0) }
    val pending = remember { mutableStateOf(false) }
    val pendingCoupon = remember { mutableStateOf<AppLink?>(null) }
    LaunchedEffect(id, refreshVersion.intValue) {
        try {
            product = CpsApi.fetchProduct(id)
        } catch (e: ApiException) {
            sink.showError(e.message)
        }
    }
    Column(Modifier.fillMaxSize().background(AppColors.contentBackground())) {
        TopBar("商品详情") { sink.back() }
        val p = product ?: return@Column RebateMessage("加载中")
        val vip = remember(p.id) { VipListing() }
        if (p.platform == "vip") LaunchedEffect(p.id) { vip.load(p) }
        LazyColumn(Modifier.weight(1f)) {
            item {
                if (p.vipDetail != null) VipGallery(p) else rebatePhoto(p.imageUrl, Modifier.fillMaxWidth().aspectRatio(1f))
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(p.title, color = AppColors.textPrimary(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    MarketPrice(p.priceCents, 25)
                    if (p.couponAmount > 0) MarketReward("券 ¥${formatPrice(p.couponAmount)}")
                    if (p.points > 0) MarketReward("预计返 ${p.points} 积分")
                    Box(Modifier.clickable { sink.navigate(Destination.RebateSearch(p.title, p.platform, p.cityId)) }) {
                        Row(content = MarketChannelSingletons.getSearchSimilarTitleLambda())
                    }
                    if (p.shareURL.isNotEmpty()) {
                        Box(Modifier.clickable {
                            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText(p.title, p.shareURL))
                            sink.showMessage("链接已复制")
                        }) { MarketChannelSingletons.getShareCopyLambda()() }
                    }
                }
                VipDetailInfo(p)
            }
            if (p.platform == "vip") vipItems(vip, p, sink)
        }
        Box(Modifier.padding(12.dp)) {
            Btn("领券购买", {
                val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                scope.launch { checkPriceCoroutine(p, prefs, context, sink, pending, pendingCoupon, refreshVersion) }
            }, Modifier.fillMaxWidth(), loading = pending.value)
        }
    }
    pendingCoupon.value?.let { link ->
        Alert("打开淘宝领取优惠券", listOf(
            DialogOption("取消") { pendingCoupon.value = null },
            DialogOption("打开", true) {
                pendingCoupon.value = null
                openDeepLink(context, sink, link)
            },
        ), { pendingCoupon.value = null })
    }
}

/** The VIP channel's products of the same category, narrowed by its filter, price range and brand. */
private class VipListing {
    val raw = mutableStateOf(emptyList<ProductItem>())
    val filter = mutableStateOf("")
    val brand = mutableStateOf("")
    val price = mutableStateOf("")

    suspend fun load(product: ProductItem) {
        raw.value = try {
            CpsApi.searchProducts(platform = "vip", category = product.category).filter { it.id != product.id }
        } catch (e: ApiException) {
            emptyList()
        }
    }
}

private fun LazyListScope.vipItems(vip: VipListing, product: ProductItem, sink: EventSink) {
    val products = vip.raw.value.filter {
        (vip.brand.value.isEmpty() || it.vipDetail?.brand == vip.brand.value) &&
            (vip.price.value.isEmpty() || priceRangeLabel(it.priceCents) == vip.price.value)
    }
    item {
        VipFilters(products, vip.raw.value, vip.filter.value, vip.brand.value, vip.price.value, product.vipDetail?.categories?.firstOrNull() ?: "唯品会",
            { vip.filter.value = it }, { vip.brand.value = it }, { vip.price.value = it })
    }
    val shown = products.filter { matchesFilter(it, vip.filter.value) }
    val rows = ChannelCouponContent(shown, sink)
    items(shown.size) { rows(this, it) }
}

/** Rebate orders by status, with paging by the last order's id. */
@Composable
fun RebateOrdersScreen(sink: EventSink, status: String) {
    val tabs = listOf("" to "全部") + getStatusLabels()
    val current = rememberSaveable { mutableStateOf(status) }
    Column(Modifier.fillMaxSize().background(AppColors.contentBackground())) {
        TopBar("返利订单") { sink.back() }
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            tabs.forEach { (key, label) ->
                Text(
                    label,
                    Modifier.clickable { current.value = key }.padding(vertical = 10.dp),
                    color = if (key == current.value) ThemeColors.accentColor() else AppColors.textSecondary(),
                    fontWeight = if (key == current.value) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
        key(current.value) {
            val orders = remember { mutableStateOf(emptyList<ListItem>()) }
            val ended = remember { mutableStateOf(false) }
            val loading = remember { mutableStateOf(false) }
            val row = RebateOrderRow(orders.value, current)
            LazyColumn(Modifier.weight(1f).padding(horizontal = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(orders.value.size) { row(this, it) }
                item {
                    LaunchedEffect(orders.value.size, ended.value) {
                        if (ended.value) return@LaunchedEffect
                        loading.value = true
                        try {
                            val page = CpsApi.fetchOrders(current.value, orders.value.lastOrNull()?.id)
                            orders.value += page
                            ended.value = page.isEmpty()
                        } catch (e: ApiException) {
                            sink.showError(e.message)
                            ended.value = true
                        }
                        loading.value = false
                    }
                    if (loading.value) RebateMessage("加载中")
                    else if (orders.value.isEmpty()) RebateMessage("暂无订单")
                }
            }
        }
    }
}

/** Delivery red packets: the platform's link opens in its app or on the web. */
@Composable
fun RebateDelivery(sink: EventSink) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    Column(Modifier.fillMaxSize().background(AppColors.contentBackground())) {
        TopBar("外卖红包") { sink.back() }
        rebatePhoto("/v1/cps/images/takeout.jpg", Modifier.fillMaxWidth().aspectRatio(2f))
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Btn("领美团外卖红包", {
                scope.launch {
                    try {
                        OpenMeituanCouponCoroutine(context, sink)()
                    } catch (e: ApiException) {
                        error.value = e.message
                    }
                }
            }, Modifier.fillMaxWidth())
            Btn("领饿了么红包", {
                scope.launch { loadDetailCoroutine("eleme", context, sink, loading, error) }
            }, Modifier.fillMaxWidth(), loading = loading.value)
            error.value?.let { Text(it, color = AppColors.errorColor()) }
        }
    }
}

/** Meituan offers: the storefront of the chosen city, with the city picker. */
@Composable
fun meituanOffers(sink: EventSink) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cityId = rememberSaveable { mutableStateOf("") }
    val cityName = rememberSaveable { mutableStateOf("") }
    val cities = remember { mutableStateOf<List<CityEntry>?>(null) }
    val picking = remember { mutableStateOf(false) }
    val locating = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(AppColors.contentBackground())) {
        TopBar("美团优惠") { sink.back() }
        Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                cityName.value.ifEmpty { "选择城市" },
                Modifier.clickable { loadCities(scope, sink, cities, picking) },
                color = AppColors.textPrimary(),
                fontWeight = FontWeight.Bold,
            )
        }
        Box(Modifier.weight(1f)) {
            key(cityId.value) { MarketChannelScreen(sink, "meituan", "", cityId.value) }
        }
    }
    if (picking.value) {
        fun choose(city: CityEntry) {
            cityId.value = city.id
            cityName.value = city.name
            picking.value = false
        }
        CityPicker(cities.value.orEmpty(), !locating.value, {
            scope.launch {
                locating.value = true
                findCityByLocation(context, cities.value.orEmpty())?.let(::choose) ?: sink.showMessage("未取得位置，请选择城市")
                locating.value = false
            }
        }, { picking.value = false }, ::choose)
    }
}
