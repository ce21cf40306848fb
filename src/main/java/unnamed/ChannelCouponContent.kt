/*
 * Renders one product row of a lazy list. The item at the given index is drawn as a rounded image
 * beside a column of text. Tapping anywhere on the row sends that product through eventSink as an
 * ItemSelectedAction. The class holds both the list and the sink, so one instance can serve as the
 * per-index content for the whole list. Optional lines are drawn only when their text is not
 * blank.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ChannelCouponContent(
    val items: List<ProductItem>,
    val eventSink: EventSink,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // This indexes straight into items, so the caller must keep index in 0 until items.size or
        // the call throws.
        val product = items[index]
        val color = AppColors
        // Background and clickable come before padding, so the surface colour and the tap target
        // both cover the padded area, not just the content.
        Row(
            modifier = Modifier.fillMaxWidth()
                .background(color.surface())
                .clickable {
                    eventSink.invoke(ItemSelectedAction(eventSink, product))
                }.padding(horizontal = 26.dp, vertical = 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The image is fixed at 104 dp square. The row aligns its children to the top, so the
            // row is at least that tall plus its vertical padding.
            rebatePhoto(
                url = product.imageUrl,
                modifier = Modifier
                    .size(104.dp)
                    .clip(RoundedCornerShape(10.dp))
            )
            Column(
                modifier = Modifier.padding(start = 12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // A long title wraps to two lines and then ends in an ellipsis.
                Text(
                    text = product.title,
                    color = color.textPrimary(),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The description is drawn only when isBlankText reports false, and it is cut to
                // one line with no ellipsis.
                if (!product.shopName.isBlankText()) {
                    Text(
                        text = product.shopName,
                        color = color.textSecondary(),
                        fontSize = 12.sp,
                        maxLines = 1
                    )
                }
                // This row is emitted if either the label or the note is non-blank, and each child
                // is checked again inside. A product with only a note gets a row holding just the
                // note text.
                if (!product.tag.isBlankText() || !product.sales.isBlankText()) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (!product.tag.isBlankText()) {
                            MarketReward(product.tag)
                        }
                        if (!product.sales.isBlankText()) {
                            Text(
                                text = product.sales,
                                color = color.textSecondary(),
                                fontSize = 11.sp
                            )
                        }
                    }
                }
                MarketPrice(product.priceCents, 25)
                // The reward line appears only for a positive count; zero or negative hides it.
                // For example, 30 points gives a reward chip with 30 inserted into the fixed text.
                if (product.points > 0) {
                    MarketReward("预计返 ${product.points} 积分")
                }
            }
        }
    }
}
