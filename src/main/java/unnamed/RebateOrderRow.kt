/*
 * Draws one lazy-list row for items[i]: a card with the platform badge, title and subtitle, and a
 * points label at the end. The label depends on the single statusState held by this instance, so
 * every row drawn by the same instance reads the same status.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class RebateOrderRow(
    private val items: List<ListItem>,
    private val statusState: MutableState<String>) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items.
        val item = items[i]
        val colors = AppColors.instance
        Card {
            Row(modifier = Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                RebateHeader(platformBadge(item.platform))
                // Weight 1f gives the text column all width left between the badge and the label.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
                    Text(text = item.title, color = colors.primaryText, fontSize = 14.sp)
                    Text(text = item.subtitle, color = colors.secondaryText, fontSize = 12.sp)
                }
                // The label shows when the status is refunded, even with zero points, or when
                // points are positive; otherwise no label is drawn.
                if (statusState.value == "refunded" || item.points > 0) {
                    // Example: 30 points shows "+30" in the accent colour, while a refunded status
                    // shows "已失效" in the secondary colour whatever the points.
                    val pts = if (statusState.value == "refunded") "已失效" else "+${item.points}"
                    Text(text = pts, color = if (statusState.value == "refunded") colors.secondaryText else colors.accent, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
