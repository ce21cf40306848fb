package unnamed

import android.app.Activity
import android.content.Context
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
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.drabevia.sdk.mduisdk.ad.AdData

val PageBackgroundColor = Color(0xFFD9283E)

// MARK: - 我的
@Composable
fun MePointsSection(viewModel: LedgerViewModel) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Only this row passes highlighted = false. The other rows use linkRow's default.
        linkRow("积分明细", highlighted = false) { viewModel.navigate(Destination.Ledger) }
        linkRow("积分规则") { viewModel.navigate(Destination.Rules) }
        linkRow("设置") { viewModel.navigate(Destination.Settings2) }
    }
}

// MARK: - 任务项
@Composable
private fun ColumnScope.TaskItem(
    data: AdData,
    context: Context,
    activeAd: MutableState<AdData?>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 18.dp, end = 18.dp, bottom = 24.dp)
            .navigationBarsPadding()
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            wallIcon(data)
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.padding(start = 12.dp)) {
                // A null name shows as empty text rather than failing.
                Text(data.name ?: "", color = ThemeColors.primaryText(), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // The label and its 3dp top padding are left out when the label is null or blank,
                // so no empty line is drawn.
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
            // toInt() drops any fraction, so a value of 12.9 shows as "+12".
            Text("+${data.priceNumber.toInt()}", color = ThemeColors.accent(), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        }

        Text(
            getAdTitle(data),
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
                    // A non-Activity context makes the tap do nothing. The active ad is not
                    // cleared and no task starts.
                    val act = context as? Activity
                    if (act != null) {
                        // Clear the active ad before the task starts, so any UI that reads
                        // activeAd drops it first.
                        setAdData(activeAd, null)
                        AdSdkHelper.startTask(act, data)
                    }
                }
        ) {
            Text("去完成", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
