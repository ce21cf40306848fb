package unnamed

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun setRecords(state: MutableState<List<LedgerEntry>>, value: List<LedgerEntry>) { state.value = value }

private fun setUiState(state: MutableState<UiState>, value: UiState) { state.value = value }

private fun setMonthText(state: MutableState<String>, value: String) { state.value = value }

private fun getMonthText(state: MutableState<String>): String = state.value

/**
 * Built once when the file loads and reused on every call.
 */
private val ChevronRightIcon: ImageVector = createIcon("M9 5l7 7-7 7")

private val PageBackgroundColor = Color(0xFFD9283E)

// 月份键形如 "yyyy-MM"，显示为 "yyyy 年 M 月"
@Composable
internal fun MonthHeader(key: String, modifier: Modifier = Modifier) {
    // Both parts come from fixed offsets: "yyyy-03" gives "03", trimmed to "3". Only leading zeros
    // go, so "10" stays "10". A key shorter than six characters leaves the month empty.
    val labelText = "${key.take(4)} 年 ${key.drop(5).trimStart('0')} 月"
    Text(
        text = labelText,
        color = AppColors.mutedColor(),
        fontSize = 13.sp,
        modifier = modifier.padding(start = 4.dp, top = 8.dp, bottom = 6.dp)
    )
}

@Composable
internal fun LoadingIndicator(
    records: SnapshotStateList<LedgerEntry>, viewModel: LedgerViewModel,
    uiState: MutableState<UiState>,
    monthText: MutableState<String>,
    loading: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    LaunchedEffect(records.size) {
    }
    Box(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "加载中", fontSize = 12.sp, color = AppColors.mutedColor())
    }
}

// 优先用非空白的描述，否则用名称
private fun AdData.getAdTitle(): String = description?.takeIf { it.isNotBlank() } ?: name ?: ""

private fun getAdData(state: MutableState<AdData?>): AdData? = state.value

private fun setAdData(state: MutableState<AdData?>, value: AdData?) { state.value = value }

private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

@Composable
internal fun LedgerItems(items: List<LedgerEntry>, modifier: Modifier = Modifier) {
    CardBox(modifier = modifier) {
        LedgerRows(items = items)
    }
}

@Composable
private fun LedgerRows(items: List<LedgerEntry>) {
    Column {
        items.forEachIndexed { idx, item ->
            if (idx > 0) HorizontalDivider(thickness = 0.5.dp, color = AppColors.dividerColor())
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weight lets the title column take the leftover width, keeping the amount
                // flush right.
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = item.title, color = AppColors.textColor(), fontSize = 14.sp)
                    // Drops the five-character year prefix, so "yyyy-MM-dd" shows as "MM-dd". Only
                    // status "pending" adds the in-transit suffix.
                    val dateLabel = item.date.drop(5) + (if (item.status == "pending") " · 在路上" else "")
                    Text(text = dateLabel, color = AppColors.mutedColor(), fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                }
                Text(
                    text = "${if (item.amount > 0) "+" else ""}${String.format("%,d", item.amount)}",
                    color = if (item.amount > 0) AppColors.positiveColor() else AppColors.textColor(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * The path is drawn as a stroke only, with no fill, in a 24×24 viewport.
 */
private fun createIcon(path: String): ImageVector = ImageVector.Builder(
    defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f
).addPath(
    pathData = PathParser().parsePathString(path).toNodes(),
    stroke = SolidColor(Color.Black),
    strokeLineWidth = 1.8f,
    strokeLineCap = StrokeCap.Round,
    strokeLineJoin = StrokeJoin.Round
).build()

private fun getChevronRightIcon(): ImageVector = ChevronRightIcon

private fun getMutedColor(): Color = PageBackgroundColor

private fun launchLoadData(
    scope: CoroutineScope, loading: MutableState<Boolean>, viewModel: LedgerViewModel, context: Context, monthText: MutableState<String>
) {
    scope.launch {
        setLoading(loading, true)
        // Clearing the flag in finally keeps it from staying true when LoadData throws or the
        // coroutine is cancelled.
        try { viewModel.on(LedgerViewModel.UiAction.LoadData(getMonthText(monthText))) }
        finally { setLoading(loading, false) }
    }
}

private fun launchAdAction(
    scope: CoroutineScope, context: Context, viewModel: LedgerViewModel, loading: MutableState<Boolean>
) {
    scope.launch {
    }
}
