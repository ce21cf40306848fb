/*
 * Renders one category card of a lazy list: a bold title above a four-column grid of brands. The
 * code picks the category at the given index and keeps the catalog brands with that category's id.
 * It pairs each brand with the lowest points among its items and lays the pairs out in rows of
 * four. Tapping a cell writes the brand's id into the shared selected state through
 * SelectBrandAction. The optional limit only decides whether each minimum is highlighted.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class GroupedItemContent(
    private val categories: List<Category>,
    private val catalog: Catalog,
    private val selected: MutableState<String>,
    private val limit: Int?
) {
    @Composable
    fun LazyItemScope.renderItem(i: Int) {
        // A List throws IndexOutOfBoundsException when i is outside categories, so callers must
        // pass an index into this same list.
        val cat = categories[i]
        val categoryBrands = catalog.brands.filter { it.categoryId == cat.id }

        // 预先把所有品牌的最低积分算好(过滤空品牌)
        val brandsWithMin = categoryBrands.mapNotNull { brand ->
            val items = catalog.items.filter { it.brandId == brand.id }
            // Brands without items are dropped here, so a category whose brands all lack items
            // still draws its title above an empty grid.
            if (items.isEmpty()) null else brand to items.minPoints()
        }

        // The outer padding comes before clip and background, so the margin stays outside the
        // rounded card, and the second padding insets the content inside it.
        Column(
            modifier = Modifier
                .padding(start = 12.dp, top = 12.dp, end = 12.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(15.dp))
                .background(AppColors2.cardBackground())
                .padding(start = 6.dp, top = 14.dp, end = 6.dp, bottom = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = cat.name,
                color = AppColors2.textPrimary(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp, bottom = 4.dp)
            )
            // 4 列网格,每列等宽 weight(1f);单列图标始终居中于列中线
            brandsWithMin.chunked(4).forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each cell takes an equal weight of the row; remember keyed on brand keeps
                    // the same click handler across recompositions until the brand changes.
                    row.forEach { (brand, lowestPoints) ->
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clickable(onClick = remember(brand) { SelectBrandAction(brand, selected) })
                                .padding(vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            BrandIcon(brand.icon, brand.name, 48, 12)
                            Text(
                                text = brand.name,
                                color = AppColors2.textPrimary(),
                                fontSize = 12.5.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                            // With no limit the minimum stays secondary; it is highlighted only
                            // when it fits the limit, e.g. limit 500 and lowestPoints 480.
                            val lowestPointsColor = when {
                                limit == null -> AppColors2.textSecondary()
                                lowestPoints <= limit -> AppColors2.highlight()
                                else -> AppColors2.textSecondary()
                            }
                            // The minimum is formatted by formatPoints and shown in the colour
                            // chosen above, with a fixed suffix.
                            Text("${lowestPoints.formatPoints()} 分起", color = lowestPointsColor, fontSize = 12.sp)
                        }
                    }
                    // 不足 4 个品牌的行,用 Spacer 占位,保持左侧起始对齐
                    repeat(4 - row.size) { Spacer(Modifier.weight(1f)) }
                }
            }
        }
    }
}
