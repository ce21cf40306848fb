package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val sortOptions: List<Pair<String, String>> = listOf(
    "normal" to "推荐",
    "distance" to "距离最近",
    "monthlySale" to "销量最高",
    "couponAmount" to "红包优惠"
)

val accentColor: Color = Color(0xFFE85D00)

fun readHeader(state: MutableState<String>): String {
    return state.value
}

fun applyItems(state: MutableState<List<CpsApi.FlashStore>>, list: List<CpsApi.FlashStore>) {
    setItems(state, list)
}

fun writeText(state: MutableState<String>, s: String) {
    state.value = s
}

fun readItems(state: MutableState<List<CpsApi.FlashStore>>): List<CpsApi.FlashStore> {
    return getItems(state)
}

fun readPrice(state: MutableState<Double?>): Double? {
    return state.value
}

fun applyFlagValue(state: MutableState<Boolean>, z: Boolean) {
    setFlagValue(state, z)
}

fun readSubtitle(state: MutableState<String>): String {
    return state.value
}

fun readInputText(state: MutableState<String>): String {
    return state.value
}

fun readFlag(state: MutableState<Boolean>): Boolean {
    return state.value
}

fun writeFlag(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

fun readNumber(state: MutableState<Double?>): Double? {
    return getNumber(state)
}

fun fetchInputText(state: MutableState<String>): String {
    return getInputText(state)
}

fun readStatusText(state: MutableState<String>): String {
    return getStatusText(state)
}

fun writeSubtitle(state: MutableState<String>, s: String) {
    state.value = s
}

fun writeInputText(state: MutableState<String>, s: String) {
    state.value = s
}

fun writePrice(state: MutableState<Double?>, d: Double?) {
    state.value = d
}

fun applyFlag(state: MutableState<Boolean>, z: Boolean) {
    setFlag(state, z)
}

fun applyShopList(state: MutableState<List<CpsApi.FlashStore>>, list: List<CpsApi.FlashStore>) {
    setShopList(state, list)
}

fun applySearchText(state: MutableState<String>, s: String) {
    setSearchText(state, s)
}

@Composable
fun showStoreSheet(store: CpsApi.FlashStore, onClose: () -> Unit, onClaim: () -> Unit, onOrder: () -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = palette.sheetBackground(),
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 22.dp)
                .navigationBarsPadding()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                FlashLogo(store, 64)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                ) {
                    Text(text = store.title, color = palette.textPrimary(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    // Parts that are empty are dropped before joining, so an empty sales string
                    // yields just the platform label, with no leading " · ".
                    val infoList = mutableListOf<String>()
                    val infoParts = listOf(store.sales, "淘宝闪购外卖")
                    for (part in infoParts) {
                        if (part.isNotEmpty()) {
                            infoList.add(part)
                        }
                    }
                    Text(text = infoList.joinToString(" · "), color = palette.textSecondary(), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                }
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center
                ) {
                    marketIcon("close", 20, palette.textSecondary())
                }
            }
            // A store without a web link gets only the claim button, wired to onClaim. It never
            // shows the points box or calls onOrder.
            if (!store.hasWebLink) {
                Text(
                    text = "该店需在微信小程序下单，暂不计积分",
                    color = palette.textSecondary(),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 16.dp)
                )
                sheetButton("领通用红包去下单", true, Modifier.padding(top = 17.dp).fillMaxWidth(), onClaim)
            } else {
                // The points box appears only for positive points, so zero or negative values hide
                // it.
                if (store.points > 0) {
                    Box(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(palette.highlightBackground())
                            .padding(12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "预计返 ${store.points} 积分",
                            color = palette.highlight(),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 17.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons take weight 1f and split the row equally. Only the order button
                    // passes true.
                    sheetButton("领通用红包", false, Modifier.weight(1f), onClaim)
                    sheetButton("去下单", true, Modifier.weight(1f), onOrder)
                }
            }
        }
    }
}
