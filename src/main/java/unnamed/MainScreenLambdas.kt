/*
 * Provides composable slots for the main screen. One slot draws nothing, three slots each draw
 * SoftIcon with a different icon, and one slot renders pointRuleItems as a list with a bold title
 * over a secondary description for each entry.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object MainScreenLambdas {

    val lambdaEmpty: @Composable (() -> Unit) = {}

    val lambdaHeader: @Composable () -> Unit = {
        SoftIcon(headerIcon)
    }

    val lambdaSection: @Composable () -> Unit = {
        SoftIcon(sectionIcon)
    }

    val lambdaItemList: @Composable () -> Unit = {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
            // Dividers go only between entries, so three entries give two dividers and a single
            // entry gives none.
            pointRuleItems.forEachIndexed { index, (title, desc) ->
                if (index > 0) HorizontalDivider(
                    thickness = 0.5.dp,
                    color = AppColors.divider
                )
                // Each entry gets 14dp above and below, inside the outer column's 4dp vertical
                // padding.
                Column(Modifier.padding(vertical = 14.dp)) {
                    Text(
                        text = title,
                        color = AppColors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The description sits 4dp below the title, and its 22sp line height spaces
                    // out wrapped lines.
                    Text(
                        text = desc,
                        color = AppColors.textSecondary,
                        fontSize = 14.sp,
                        lineHeight = 22.sp,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
        }
    }

    val lambdaFooter: @Composable () -> Unit = {
        SoftIcon(footerIcon)
    }
}
