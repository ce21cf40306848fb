package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevia.sdk.mduisdk.ad.AdData

@Composable
fun RecordsContent(sink: EventSink, state: MutableState<Int>) {
    Column(
        modifier = Modifier.padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 0.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("返利订单", modifier = Modifier.weight(1f), color = AppColors.palette.primary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Btn(
                text = "全部",
                onClick = { showAllOrders(sink) },
                style = ButtonStyle.Text,
                height = 28.dp,
            )
        }
        // The tabs are the status labels followed by a fixed "records" entry. Any key without a
        // match, including "records", gets ArchiveIcon.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            (getStatusLabels() + ("records" to "兑换记录")).forEach { (tab, label) ->
                val icon: ImageVector = when (tab) {
                    "pending" -> ClockIcon
                    "settled" -> CheckIcon
                    "refunded" -> RefundIcon
                    else -> ArchiveIcon
                }
                // Each tab has weight 1f, so all tabs share the row width equally whatever their
                // count.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { selectTab(sink, tab) }
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Icon(icon, AppColors.palette.primary(), 20)
                        Text(label, color = AppColors.palette.primary(), fontSize = 12.sp)
                    }
                    // The badge shows only on the "pending" tab and only for a positive count, so
                    // zero or negative hides it. Counts above 99 are capped, so 150 shows "99+"
                    // and 7 shows "7".
                    if (tab == "pending" && readIntState(state) > 0) {
                        // The offset moves the badge up and to the right of the centred icon. The
                        // 16dp minimum width keeps a single digit from shrinking the pill below
                        // its line height.
                        Text(
                            text = if (readIntState(state) > 99) "99+" else readIntState(state).toString(),
                            modifier = Modifier.offset(x = 14.dp, y = (-6).dp).background(AppColors.palette.accent(), RoundedCornerShape(50)).defaultMinSize(minWidth = 16.dp).padding(horizontal = 4.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                            lineHeight = 16.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

private fun selectTab(sink: EventSink, tab: String) {
    // The "records" tab sends its own event. Every other tab key goes through TabSelected.
    sink.send(if (tab == "records") MarketEvent.Records else MarketEvent.TabSelected(tab))
}

private fun showAllOrders(sink: EventSink) {
    // With no argument, TabSelected uses the event's default tab.
    sink.send(MarketEvent.TabSelected())
}

@Composable
private fun AdSection(data: AdData) {
    wallIcon(data)
}

@Composable
private fun DurationLabel(data: AdData) {
    // The label is hidden when duration is zero or negative.
    if (data.duration > 0) {
        Text(
            "体验 ${data.duration} 秒",
            modifier = Modifier.padding(top = 5.dp).clip(RoundedCornerShape(6.dp)).background(ThemeColors.colors.badgeColor()).padding(horizontal = 7.dp, vertical = 1.dp),
            color = ThemeColors.colors.labelColor(),
            fontSize = 12.sp,
        )
    }
}

@Composable
private fun FinishStatusButton(data: AdData, state: MutableState<Int>) {
    // Only ifFinish == 1 counts as finished. Any other value offers the action.
    val text = if (data.ifFinish == 1) "已完成" else "去完成"
    // Disabled once finished, so updateAdStateFromTask runs only for unfinished items.
    solidPill(text, { updateAdStateFromTask(data, state) }, modifier = Modifier.width(66.dp), enabled = data.ifFinish != 1)
}

val ArchiveIcon: ImageVector = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

val ClockIcon: ImageVector = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")

val RefundIcon: ImageVector = createIcon("M6 6l12 12M18 6L6 18")

val CheckIcon: ImageVector = createIcon("M5 12l4 4 10-10")
