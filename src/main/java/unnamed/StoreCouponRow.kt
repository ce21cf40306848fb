/*
 * Renders one coupon row of a lazy list by index. The row is padded, and its content receives a
 * SelectCouponAction that writes the coupon into the shared selection when invoked.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class StoreCouponRow(
    private val items: List<CpsApi.Coupon>,
    private val selectedState: MutableState<CpsApi.Coupon?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        ItemContent(scope, index)
    }

    @Composable
    fun ItemContent(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val item = items[index]
        Box(
            modifier = Modifier.padding(horizontal = 14.dp).padding(bottom = 12.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // remember keyed on item keeps the same callback across recompositions until the
            // coupon at this index changes.
            renderContent(item, remember(item) { SelectCouponAction(item, selectedState) })
        }
    }
}
