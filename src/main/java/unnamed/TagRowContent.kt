/*
 * Renders one row of selectable tag tiles, taken from groups by index. Tapping a tile writes its
 * text into query and clears searchText. Each tile picks its colours by comparing its text with
 * query.value, so the highlight follows the shared state when the row recomposes. The caller owns
 * both MutableState objects and shares them with this row.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class TagRowContent(
    val groups: List<List<String>>,
    val query: MutableState<String>,
    val searchText: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val items = groups[index]
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            for (item in items) {
                // Every tile gets an equal weight, so the tiles share the row width evenly, and
                // each is at least 46 dp tall.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 46.dp)
                        .background(
                            if (item == query.value) Palette.selectedBackground() else Palette.unselectedBackground(),
                            RoundedCornerShape(10.dp)
                        )
                        .clickable {
                            query.value = item
                            searchText.value = ""
                        }
                        .padding(4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // An empty tag string is shown with a fixed placeholder label. It is
                    // highlighted when query.value is also empty.
                    Text(
                        text = item.ifEmpty { "推荐" },
                        color = if (item ==
                                query.value
                            )
                            Palette.selectedText()
                        else {
                            Palette.unselectedText()
                        },
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )

                }

            }
            // This pads short rows with weighted spacers up to three slots. A row of 2 tags adds 1
            // spacer, so each tile stays a third wide. With 3 or more tags the count is zero or
            // negative, and no spacer is added.
            repeat(3 - items.size) {
                Spacer(Modifier.weight(1f))
            }
        }

    }
}
