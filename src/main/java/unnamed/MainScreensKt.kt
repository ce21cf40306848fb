/*
 * Shared Compose pieces for the main screens: vector icons built from path strings, a brand red,
 * the point-rule text, a list of navigation rows for the "me" section, a task card that starts an
 * ad task, and generic card and row layouts. A tap on the task card's button casts the Context to
 * an Activity, passes null for the shared activeAd state to setAdData, then hands the task to
 * AdSdkHelper.startTask. Small helpers wrap MutableState reads and writes, and both flag updaters
 * end in writeFlagState.
 */
package unnamed

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevia.sdk.mduisdk.ad.AdData

/**
 * Each icon is built once, when the file's top-level values are first initialised, by passing its
 * path data to createIcon.
 */
internal val homeIcon = createIcon("M3 10l9-7 9 7M5 9v11h5v-6h4v6h5V9")

internal val ListIcon = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")

internal val ArchiveIcon = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

internal val personIcon = createIcon("M12 12a4 4 0 1 0 0-8a4 4 0 0 0 0 8zM4 20c1.5-4 4.5-6 8-6s6.5 2 8 6")

internal val ChevronRightIcon = createIcon("M9 5l7 7-7 7")

internal val ChevronLeftIcon = createIcon("M15 5l-7 7 7 7")

internal val ClockIcon = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")

internal val RefundIcon = createIcon("M6 6l12 12M18 6L6 18")

internal val CheckIcon = createIcon("M5 12l4 4 10-10")

internal val playIcon = createIcon("M8 5.5v13l10.5-6.5z")

// 积分规则页的图标：积分、有效期、注意事项
internal val headerIcon = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM9 9h6M12 9v8")

/**
 * Uses the same path data as ClockIcon, so both icons draw the same shape.
 */
internal val sectionIcon = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")

internal val footerIcon = createIcon("M12 3l8 3v6c0 5-3.5 8-8 9-4.5-1-8-4-8-9V6zM12 8v5M12 16v.5")

internal val peopleIcon = createIcon("M9 11.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7zM2.5 20c.8-3.6 3.3-5.5 6.5-5.5s5.7 1.9 6.5 5.5M16 4.8a3.5 3.5 0 0 1 0 6.4M18 14.8c1.9.7 3.1 2.4 3.5 5.2")

/**
 * Used as the fill of the task card's start button.
 */
internal val PageBackgroundColor = Color(0xFFD9283E)

/**
 * Each pair is a heading and its body text for the point-rules page, kept in display order.
 */
internal val pointRuleItems = listOf(
    "怎么得积分" to "每日签到、完成新手任务可以得积分。",
    "有效期" to "积分自获得起 12 个月内有效，先到期的先用。",
    "不能做的事" to "积分不能购买、提现或转赠。用分身空间、模拟器等方式刷任务的，积分不发放。"
)

/**
 * Reads the flag's current value; inside a composable this read subscribes the caller to later
 * changes of the state.
 */
internal fun readFlag(state: MutableState<Boolean>) = state.value


// MARK: - 我的
@Composable
fun MePointsSection(viewModel: LedgerViewModel) {
    // Rows stack top to bottom in declaration order, and each one only asks the view model to
    // navigate to its destination.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Only this row passes divider = false. The other rows use LinkRow's default.
        LinkRow("积分明细", divider = false) { viewModel.navigate(Destination.Ledger) }
        LinkRow("积分规则") { viewModel.navigate(Destination.Rules) }
        LinkRow("设置") { viewModel.navigate(Destination.Settings) }
    }
}

// MARK: - 任务项
@Composable
internal fun ColumnScope.TaskItem(
    data: AdData,
    context: Context,
    activeAd: MutableState<AdData?>
) {
    // navigationBarsPadding comes after the side and bottom padding, so the system navigation bar
    // inset is added on top of the 24dp bottom gap.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 18.dp, end = 18.dp, bottom = 24.dp)
            .navigationBarsPadding()
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            WallIcon(data)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.padding(start = 12.dp)) {
                // A null name shows as an empty Text rather than dropping the line, so the layout
                // keeps its height.
                Text(data.name ?: "", color = ThemeColors.primaryText(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The type label is drawn only when it is non-null and not blank.
                data.taskTypeLabel?.takeIf { it.isNotBlank() }?.let {
                    Text(it, modifier = Modifier.padding(top = 3.dp), color = ThemeColors.weakText(), fontSize = 13.sp)
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .padding(top = 16.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(ThemeColors.sectionBackground())
                .padding(horizontal = 12.dp, vertical = 10.dp)
        ) {
            Text("完成即得", color = ThemeColors.weakText(), fontSize = 12.sp)
            // The reward is shown as a whole number through toInt(), prefixed with a plus sign.
            Text("+${data.priceNumber.toInt()}", color = ThemeColors.accent(), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        }

        Text(
            data.getAdTitle(),
            modifier = Modifier.padding(top = 14.dp),
            color = ThemeColors.primaryText(),
            fontSize = 14.sp,
            lineHeight = 21.sp
        )

        // 开始任务按钮
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .padding(top = 18.dp)
                .fillMaxWidth()
                .height(46.dp)
                .clip(RoundedCornerShape(50))
                .background(PageBackgroundColor)
                .clickable {
                    // If the Context is not an Activity, the tap does nothing: activeAd keeps its
                    // value and no task starts.
                    val act = context as? Activity
                    if (act != null) {
                        // The null for activeAd is passed before the task starts.
                        setAdData(activeAd, null)
                        AdSdkHelper.startTask(act, data)
                    }
                }
        ) {
            Text("去完成", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Calls the given function with MainTab.Shop as its argument.
 */
fun invokeWithShop(function: (MainTab) -> Unit) {
    function(MainTab.Shop)
}

/**
 * Forwards the new list to setRecords on the state.
 */
fun <T> updateListState(state: MutableState<List<T>>, list: List<T>) {
    state.setRecords(list)
}

fun invokeWithItem(function: (MainTab) -> Unit, tab: MainTab) {
    function(tab)
}

/**
 * Does the same as updateToggleState: both delegate to writeFlagState.
 */
fun updateFlagState(state: MutableState<Boolean>, value: Boolean) {
    writeFlagState(state, value)
}

fun updateToggleState(state: MutableState<Boolean>, value: Boolean) {
    writeFlagState(state, value)
}

@Composable
fun Ic(imageVector: ImageVector, tint: Color, size: Int = 22) {
    val painter = rememberVectorPainter(imageVector)
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.size(size.dp),
        colorFilter = ColorFilter.tint(tint)
    )
}

@Composable
fun Card(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The caller's modifier is applied first, then the full width, the 14dp corner clip and the
    // card background, so the background stays inside the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(AppColors.cardBackground()),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

@Composable
fun TaskRow(
    leadingContent: @Composable () -> Unit,
    title: String,
    subtitle: String,
    trailingText: String,
    trailingColor: Color,
    bottomContent: @Composable () -> Unit = {},
    showDivider: Boolean,
    trailingContent: @Composable () -> Unit,
    onClick: (() -> Unit)? = null
) {
    Column {
        // With showDivider true, a 0.5dp line is drawn above the row, not below it.
        if (showDivider) HorizontalDivider(thickness = 0.5.dp, color = AppColors2.dividerColor())
        // clickable is added only when onClick is non-null. It comes before the vertical padding,
        // so the padded area also reacts to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            leadingContent()
            // weight(1f) gives this column all the width left after the leading content and the
            // fixed 70dp trailing column. Long titles and subtitles are cut to one line.
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(title, color = AppColors2.primaryText(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(subtitle, color = AppColors2.secondaryText(), fontSize = 12.5.sp, modifier = Modifier.padding(top = 3.dp), maxLines = 1)
                bottomContent()
            }
            // The trailing text sits above trailingContent, 5dp apart, both centred in a 70dp
            // column.
            Column(
                modifier = Modifier.width(70.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(trailingText, color = trailingColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                trailingContent()
            }
        }
    }
}

/**
 * The single place where the flag helpers write the state's value; any reader of the state
 * recomposes after the change.
 */
private fun writeFlagState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
