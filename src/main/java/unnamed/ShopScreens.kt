package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The Shop tab: categories with their brands and lowest points; a brand shows its items, and an item is redeemed
 * (with a phone number unless it is a clone), after which products and points reload.
 */
@Composable
fun ShopTab(vm: EventSink) {
    val scope = rememberCoroutineScope()
    val catalog by RedeemRepository.productsFlow.collectAsState()
    val points by PointsRepository.pointsFlow.collectAsState()
    val brand = rememberSaveable { mutableStateOf("") }
    val category = rememberSaveable { mutableStateOf("") }
    val chosen = remember { mutableStateOf<RedeemItem?>(null) }
    val phone = rememberSaveable { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val order = remember { mutableStateOf<RedeemItem?>(null) }
    val tabScroll = rememberScrollState()
    LaunchedEffect(Unit) {
        RedeemRepository.refreshProducts()
        try {
            RedeemRepository.loadProducts()
            PointsRepository.fetchPoints()
        } catch (e: ApiException) {
            vm.showError(e.message)
        }
    }
    LaunchedEffect(order.value) {
        order.value?.let { vm.showMessage("兑换成功：${it.title}") }
    }
    LaunchedEffect(category.value, catalog) {
        ScrollToMatchCoroutine(catalog?.categories.orEmpty(), tabScroll, category)
    }
    Column(Modifier.fillMaxSize().background(AppColors2.background)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("积分兑换", Modifier.weight(1f), color = AppColors2.textPrimary(), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            points?.let { Text("可用 ${it.available.toInt().formatPoints()} 积分", color = AppColors2.highlight(), fontSize = 14.sp) }
        }
        val c = catalog ?: return@Column RebateMessage("加载中")
        Row(Modifier.horizontalScroll(tabScroll).padding(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            c.categories.forEach { cat ->
                Text(
                    cat.name,
                    Modifier.clickable { category.value = cat.id }.padding(vertical = 8.dp),
                    color = if (cat.id == category.value) AppColors2.highlight() else AppColors2.textSecondary(),
                    fontWeight = if (cat.id == category.value) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
        val shown = c.categories.filter { category.value.isEmpty() || it.id == category.value }
        val cards = GroupedItemContent(shown, c, brand, points?.available?.toInt())
        LazyColumn(Modifier.weight(1f)) {
            val brandItems = c.items.filter { it.brandId == brand.value }
            if (brandItems.isNotEmpty()) {
                item { Text(c.brands.firstOrNull { it.id == brand.value }?.name.orEmpty(), Modifier.padding(16.dp, 12.dp), color = AppColors2.textPrimary(), fontWeight = FontWeight.Bold) }
                items(brandItems) { item -> RedeemRow(item) { chosen.value = item } }
            }
            items(shown.size) { with(cards) { renderItem(it) } }
        }
        chosen.value?.let { item ->
            Column(Modifier.fillMaxWidth().background(AppColors2.surface()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text("兑换 ${item.title}，需 ${item.now.formatPoints()} 积分", color = AppColors2.textPrimary(), fontSize = 15.sp)
                if (item.kind != "clone") FieldRow { Input(phone.value, { phone.value = it.filter { char -> char.isDigit() }.take(11) }, "充值手机号", maxLength = Int.MAX_VALUE) }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Btn("取消", { chosen.value = null }, Modifier.weight(1f), style = ButtonStyle.Secondary)
                    Btn("确认兑换", {
                        scope.launch {
                            SubmitQueryCoroutine(item, vm, loading, phone, order)
                            chosen.value = null
                        }
                    }, Modifier.weight(1f), loading = loading.value)
                }
            }
        }
    }
}

@Composable
private fun RedeemRow(item: RedeemItem, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clip(RoundedCornerShape(12.dp))
            .background(AppColors2.cardBackground()).clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            Text(item.title, color = AppColors2.textPrimary(), fontSize = 15.sp)
            if (item.spec.isNotEmpty()) Text(item.spec, color = AppColors2.textSecondary(), fontSize = 12.sp)
        }
        Text("${item.now.formatPoints()} 积分", color = AppColors2.highlight(), fontWeight = FontWeight.Bold)
    }
}

/** Redemption records: each with its status, code and time. */
@Composable
fun recordsScreen(sink: EventSink) {
    var records by remember { mutableStateOf<List<Redemption>?>(null) }
    LaunchedEffect(Unit) {
        try {
            records = RedeemRepository.fetchRedemptions()
        } catch (e: ApiException) {
            sink.showError(e.message)
            records = emptyList()
        }
    }
    Column(Modifier.fillMaxSize().background(AppColors2.background)) {
        TopBar("兑换记录") { sink.back() }
        val list = records ?: return@Column RebateMessage("加载中")
        if (list.isEmpty()) return@Column RebateMessage("暂无兑换记录")
        LazyColumn(Modifier.weight(1f)) {
            items(list) { r ->
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clip(RoundedCornerShape(12.dp))
                        .background(AppColors2.cardBackground()).padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row {
                        Text(r.title, Modifier.weight(1f), color = AppColors2.textPrimary(), fontSize = 15.sp)
                        Text("-${r.points.formatPoints()}", color = AppColors2.highlight(), fontWeight = FontWeight.Bold)
                    }
                    Text(r.status, color = AppColors2.textSecondary(), fontSize = 13.sp)
                    if (r.code.isNotEmpty()) Text("兑换码 ${r.code}", color = AppColors2.textPrimary(), fontSize = 13.sp)
                    Text(r.time, color = AppColors2.textSecondary(), fontSize = 12.sp)
                }
            }
        }
    }
}
