/*
 * Holds the market channel page's fixed composable content as lambdas built once when the object
 * initializes, each handed back unchanged by its getter, so every call returns the same instance.
 * Receivers match where each lambda plugs in: RowScope for Row-scoped slots, LazyItemScope for
 * lazy list items, and none for plain content slots. Theme colors are read inside the lambdas
 * during composition, so color changes still reach the shared instances.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 商城频道页 Composable 辅助函数 - 单例化优化
 * 所有辅助函数的 lambda 只创建一次
 */
object MarketChannelSingletons {

    /**
     * Uses AppColors' error color, unlike the other lambdas, which use ThemeColors or the default
     * text color.
     */
    private val partialFailLambda: @Composable RowScope.() -> Unit = {
        Text("部分推荐加载失败，点此重试", color = AppColors.errorColor())
    }

    fun getPartialFailLambda(): @Composable RowScope.() -> Unit = partialFailLambda

    /**
     * Same text as the hint lambda below, but tinted with the accent color.
     */
    private val searchSimilarTitleLambda: @Composable RowScope.() -> Unit = {
        Text("搜索同类商品", color = ThemeColors.accentColor())
    }

    fun getSearchSimilarTitleLambda(): @Composable RowScope.() -> Unit = searchSimilarTitleLambda

    private val searchSimilarHintLambda: @Composable RowScope.() -> Unit = {
        Text("搜索同类商品")
    }

    /**
     * Returns the uncolored hint variant; the accent-colored one comes from
     * getSearchSimilarTitleLambda.
     */
    fun getSearchSimilarLambda(): @Composable RowScope.() -> Unit = searchSimilarHintLambda

    private val cancelLambda: @Composable RowScope.() -> Unit = {
        Text("取消")
    }

    fun getCancelLambda(): @Composable RowScope.() -> Unit = cancelLambda

    /**
     * Icon and text are top-aligned, 9dp apart, both in the secondary color, with 13sp text.
     */
    private val ticketCardLambda: @Composable () -> Unit = {
        Row(
            Modifier.padding(horizontal = 0.dp, vertical = 7.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            NamedIcon("ticket", 20, ThemeColors.secondaryColor())
            Text("查看商品券价与预计积分", color = ThemeColors.secondaryColor(), fontSize = 13.sp)
        }
    }

    fun getTicketCardLambda(): @Composable () -> Unit = ticketCardLambda

    /**
     * SpaceEvenly spreads three children across the full width: the share column, an
     * accent-colored right icon, and the copy column.
     */
    private val shareCopyLambda: @Composable () -> Unit = {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                NamedIcon("share", 20, ThemeColors.primaryColor())
                Text("分享", color = ThemeColors.primaryColor(), fontSize = 14.sp)
            }
            NamedIcon("right", 20, ThemeColors.accentColor())
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                NamedIcon("copy", 20, ThemeColors.secondaryColor())
                Text("复制链接", color = ThemeColors.secondaryColor(), fontSize = 14.sp)
            }
        }
    }

    fun getShareCopyLambda(): @Composable () -> Unit = shareCopyLambda

    private val inputNameLambda: @Composable () -> Unit = {
        Text("输入商品名称")
    }

    fun getInputNameLambda(): @Composable () -> Unit = inputNameLambda

    /**
     * The loading and empty-coupon lambdas differ only in the text passed to RebateMessage; the
     * LazyItemScope receiver lets them serve as lazy list item content.
     */
    private val loadingLambda: @Composable LazyItemScope.() -> Unit = {
        RebateMessage("加载中")
    }

    fun getLoadingLambda(): @Composable LazyItemScope.() -> Unit = loadingLambda

    private val emptyCouponLambda: @Composable LazyItemScope.() -> Unit = {
        RebateMessage("暂无可领取的店铺券")
    }

    fun getEmptyCouponLambda(): @Composable LazyItemScope.() -> Unit = emptyCouponLambda

    private val noPromotableLambda: @Composable () -> Unit = {
        Text("没有找到可推广商品")
    }

    fun getNoPromotableLambda(): @Composable () -> Unit = noPromotableLambda
}
