package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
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

fun invokeWithShop(function: (MainTab) -> Unit) {
    function(MainTab.Shop)
}

fun updateListState(state: MutableState<List<Boolean>>, list: List<Boolean>) {
    state.setRecords(list)
}

fun invokeWithItem(function: (MainTab) -> Unit, gv: MainTab) {
    function(gv)
}

fun updateFlagState(state: MutableState<Boolean>, z: Boolean) {
    state.setBooleanState2(z)
}

fun updateToggleState(state: MutableState<Boolean>, z: Boolean) {
    writeFlagState(state, z)
}

@Composable
fun Ic(imageVector: ImageVector, tint: Color, size: Int = 22) {
    val painter = rememberVectorPainter(imageVector)
    // Null contentDescription marks the icon as decorative for accessibility.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier.size(size.dp),
        colorFilter = ColorFilter.tint(tint)
    )
}

@Composable
fun Card(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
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
        // The divider sits above the row, outside the clickable Row, so it never reacts to taps.
        if (showDivider) HorizontalDivider(thickness = 0.5.dp, color = AppColors2.dividerColor())
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            leadingContent()
            Column(
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(title, color = AppColors2.primaryText(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Text(subtitle, color = AppColors2.secondaryText(), fontSize = 12.5.sp, modifier = Modifier.padding(top = 3.dp), maxLines = 1)
                bottomContent()
            }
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
