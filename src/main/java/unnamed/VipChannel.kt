/*
 * Builds the Compose pieces of a product channel: a price-band helper, a detail block of price and
 * product rows, a filter bar with tabs and two dropdown pickers, and an image gallery. VipFilters
 * holds no state of its own. It sends every choice out through callbacks and shapes each picker's
 * options from the other picker's current value. VipPicker keeps only its own open flag, and
 * VipGallery keeps the chosen thumbnail index per product id. The accent colors are composable
 * getters that read the system dark theme each time they are used.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The list order must match the indices 0, 1 and 2 returned by priceRangeLabel. These exact
 * strings are also the selected price values that VipFilters compares by equality.
 */
private val priceRanges = listOf("低于 ¥100", "¥100–200", "高于 ¥200")

/**
 * Takes a price in cents, as VipFilters passes priceCents. For example, 9999 gives index 0,
 * exactly 10000 and 20000 both give index 1, and 20001 gives index 2. Negative prices fall into
 * the first band.
 */
fun priceRangeLabel(price: Int) = priceRanges[
    when {
        price < 10000 -> 0
        price <= 20000 -> 1
        else -> 2
    }
]

@Composable
fun VipDetailInfo(pt: ProductItem) {
    // Emits nothing at all when the product has no vipDetail.
    val d = pt.vipDetail ?: return
    Column(
        Modifier.fillMaxWidth().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // listOfNotNull drops each row whose takeIf fails. The flash-sale row is checked against
        // the clock only when this composes, and nothing here recomposes it when the end time
        // passes. The coupon row depends only on couponAmount, so a zero threshold still shows.
        val rows = listOfNotNull(
            "唯品快抢".takeIf { d.flashSaleEndTime > System.currentTimeMillis() },
            d.recentLowPrice.takeIf { it.isNotBlank() },
            "预计到手 ¥${formatPrice(d.finalPrice)}".takeIf { d.finalPrice > 0 },
            "满 ${formatPrice(pt.couponThreshold)} 元可用 · ${formatPrice(pt.couponAmount)} 元券".takeIf { pt.couponAmount > 0 },
            d.promotionText.takeIf { it.isNotBlank() },
        )
        // The section header appears only when at least one price row survived.
        if (rows.isNotEmpty()) Text("价格与优惠", color = AppColors2.textPrimary(), fontWeight = FontWeight.Bold)
        rows.forEach { Text(it, color = AppColors2.textSecondary(), fontSize = 14.sp) }
        // Pairs with empty values are dropped, so an empty category list joins to an empty string
        // and disappears. The header is emitted inside also, before the rows, and only when
        // something remains.
        listOf(
            "品牌" to d.brand,
            "商品分类" to d.categories.joinToString(" / "),
            "店铺" to pt.shopName,
            "销量" to pt.sales,
            "店铺评分" to d.shopScore,
            "商品评价" to d.reviewSummary,
        ).filter { it.second.isNotEmpty() }.also {
            if (it.isNotEmpty()) Text("商品信息", color = AppColors2.textPrimary(), fontWeight = FontWeight.Bold)
        }.forEach { Text("${it.first}　${it.second}", color = AppColors2.textSecondary(), fontSize = 14.sp) }
    }
}

/**
 * The empty string and any unknown filter match everything. The low-price check treats whitespace
 * as content, unlike the isNotBlank test in VipDetailInfo.
 */
fun matchesFilter(pt: ProductItem, filter: String) = when (filter) {
    "有券商品" -> pt.couponAmount > 0
    "近期低价" -> !pt.vipDetail?.recentLowPrice.isNullOrEmpty()
    else -> true
}

@Composable
fun VipFilters(
    products: List<ProductItem>,
    rawProducts: List<ProductItem>,
    active: String,
    brand: String,
    price: String,
    title: String,
    onFilter: (String) -> Unit,
    onBrand: (String) -> Unit,
    onPrice: (String) -> Unit,
) {
    // A tab appears only if some product matches it. With an empty product list, even the "all"
    // tab ("") is hidden.
    val tabs = listOf("", "有券商品", "近期低价").filter { f -> products.any { matchesFilter(it, f) } }
    Row(Modifier.fillMaxWidth().background(AppColors2.surface()).padding(horizontal = 14.dp), horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
        // Unselected tabs draw a transparent underline, so every tab keeps the same height whether
        // selected or not.
        tabs.forEach { f -> val on = f == active; val color = if (on) vipInk else AppColors2.textSecondary(); Column(Modifier.clickable { onFilter(f) }.height(44.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(f.ifEmpty { "全部商品" }, color = color, fontSize = 14.sp); Box(Modifier.padding(top = 3.dp).height(3.dp).width(20.dp).background(if (on) vipInk else Color.Transparent, RoundedCornerShape(2.dp))) } }
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), color = AppColors2.textPrimary(), fontSize = 19.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Price bands come from rawProducts limited to the chosen brand, in priceRanges order. For
        // example, if every product of the chosen brand costs 15000 cents, only the middle band is
        // offered.
        val priceSource = rawProducts.filter { brand.isEmpty() || it.vipDetail?.brand == brand }
        VipPicker("价格区间", "不限价格", price, priceRanges.filter { r -> priceSource.any { priceRangeLabel(it.priceCents) == r } }, onPrice)
        // Brands are limited to the chosen price band. toSet removes duplicates while keeping
        // first-seen order, and empty brand names are dropped.
        val brandSource = rawProducts.filter { price.isEmpty() || priceRangeLabel(it.priceCents) == price }
        VipPicker("品牌", "全部品牌", brand, brandSource.mapNotNull { it.vipDetail?.brand }.filter { it.isNotEmpty() }.toSet().toList(), onBrand)
    }
}

@Composable
fun VipGallery(pt: ProductItem) {
    // Falls back to the single imageUrl when there are no detail images. The index is saved per
    // pt.id, and getOrElse shows the first image if the saved index is out of range.
    val images = pt.vipDetail?.images.orEmpty().ifEmpty { listOf(pt.imageUrl) }; var index by rememberSaveable(pt.id) { mutableIntStateOf(0) }; val current = images.getOrElse(index) { images.first() }
    rebatePhoto(current, Modifier.fillMaxWidth().aspectRatio(1f), true)
    // Thumbnails show only for two or more images. A tap sets the index, which swaps the large
    // photo and moves the highlighted border.
    if (images.size > 1) Row(Modifier.horizontalScroll(rememberScrollState()).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) { images.forEachIndexed { i, url -> rebatePhoto(url, Modifier.size(44.dp).border(1.dp, if (index == i) vipInk else AppColors2.outline()).clickable { index = i }, true) } }
}

// 紧凑的筛选按钮，点击后以两列下拉菜单展示选项；空选项代表“全部”。
@Composable
private fun VipPicker(title: String, allTitle: String, selected: String, options: List<String>, onSelect: (String) -> Unit) {
    // When there are no options, the picker renders nothing.
    val expanded = remember { mutableStateOf(false) }; if (options.isEmpty()) return; Box(contentAlignment = Alignment.TopStart) {
    // The chip is tinted while a value is selected or the menu is open. Otherwise it shows the
    // title in secondary color.
    Box(Modifier.height(44.dp).widthIn(max = 104.dp).clickable { expanded.value = true }, contentAlignment = Alignment.Center) { Row(
        modifier = Modifier.background(if (selected.isNotEmpty() || expanded.value) vipSoft else AppColors2.surface(), RoundedCornerShape(20.dp)).padding(horizontal = 9.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) { Text(if (selected.isEmpty()) title else selected, modifier = Modifier.weight(1f, fill = false), color = if (selected.isEmpty() && !expanded.value) AppColors2.textSecondary() else vipInk, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis); NamedIcon("down", 13, AppColors2.textSecondary()) } }
    DropdownMenu(
        expanded = expanded.value,
        onDismissRequest = { expanded.value = false },
        modifier = Modifier.width(285.dp).heightIn(max = 260.dp),
        shape = RoundedCornerShape(16.dp),
        containerColor = AppColors2.surface(),
    ) { val all = listOf("") + options
        // The empty "all" entry is prepended, then entries are paired into rows. For example,
        // options [a, b] become rows ["", a] and [b].
        all.chunked(2).forEach { row ->
            Row(Modifier.padding(horizontal = 8.dp, vertical = 3.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                row.forEach { option ->
                    val on = option == selected
                    // A tap closes the menu before reporting the option. Picking "" clears the
                    // selection.
                    Row(
                        Modifier.weight(1f).heightIn(min = 44.dp).clip(RoundedCornerShape(9.dp)).background(if (on) vipSoft else AppColors2.surfaceVariant()).clickable { expanded.value = false; onSelect(option) }.padding(8.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(option.ifEmpty { allTitle }, Modifier.weight(1f), color = if (on) vipInk else AppColors2.textPrimary(), fontSize = 14.sp)
                        if (on) Text("✓", color = vipInk)
                    }
                }
                // A lone last cell gets a weighted spacer, so it stays half width instead of
                // stretching across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
} }

// 频道强调色，深色主题下使用更浅的色调。
private val vipInk: Color
    @Composable get() =
        Color(if (isSystemInDarkTheme()) 0xFFFF9CC9 else 0xFFAB005C)

/**
 * Soft tint used behind selected chips and options, switching with the dark theme like vipInk.
 */
private val vipSoft: Color
    @Composable get() =
        Color(if (isSystemInDarkTheme()) 0xFF382331 else 0xFFFFF0F6)
