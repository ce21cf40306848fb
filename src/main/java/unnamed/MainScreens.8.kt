package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Checklist icon shown on the Tasks tab.
val TasksIcon: ImageVector = pathIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")

// Play triangle icon.
val PlayIcon: ImageVector = pathIcon("M8 5.5v13l10.5-6.5z")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RootPullRefresh(refreshing: Boolean, onRefresh: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: @Composable BoxScope.() -> Unit) {
    // When disabled there is no pull gesture or indicator, only a plain Box. Returning early also
    // means the pull state below is not remembered, so toggling enabled starts it fresh.
    if (!enabled) {
        Box(modifier, contentAlignment = Alignment.TopStart) { content() }
        return
    }
    val refreshState = rememberPullToRefreshState()
    // The same refreshState goes to both the box and the indicator, so the indicator follows the
    // drag.
    PullToRefreshBox(refreshing, onRefresh, modifier, refreshState, indicator = {
        PullToRefreshDefaults.Indicator(refreshState, refreshing, Modifier.align(Alignment.TopCenter), containerColor = AppColors2.surface(), color = AppColors2.accent())
    }, content = content)
}

@Composable
fun TabsShell(viewModel: LedgerViewModel, activeTab: MainTab, onSelectTab: (MainTab) -> Unit) {
    // Created outside the tab switch, so each tab's saved state survives while another tab is
    // shown.
    val stateHolder = rememberSaveableStateHolder()
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        // Weight gives the tab content all the height left after the divider and the 58dp bar.
        Box(Modifier.weight(1f)) {
            // Each tab keeps its own saved state, keyed by the tab name.
            stateHolder.SaveableStateProvider(activeTab.name) {
                when (activeTab) {
                    MainTab.Home -> MarketChannelScreen(viewModel, "")
                    MainTab.Tasks -> TasksTab(viewModel, onOpenShop = { onSelectTab(MainTab.Shop) })
                    MainTab.Shop -> ShopTab(viewModel)
                    MainTab.Me   -> meScreen(viewModel)
                }
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = AppColors.divider)
        Row(Modifier.fillMaxWidth().background(AppColors2.surface()).height(58.dp)) {
            // Each entry is tab, label, icon name. Tasks ignores its icon name and draws TasksIcon
            // instead.
            val tabs = listOf(
                Triple(MainTab.Home, "首页", "home"),
                Triple(MainTab.Tasks, "任务", "tasks"),
                Triple(MainTab.Shop, "兑换", "gift"),
                Triple(MainTab.Me, "我的", "user"),
            )
            for ((tab, label, iconName) in tabs) {
                // Label and icon share this tint, so the active tab shows in the accent colour.
                val tint = if (activeTab == tab) AppColors2.accent() else AppColors2.muted()
                // Equal weights split the bar into four equal cells, and the whole cell is the tap
                // target.
                Column(
                    Modifier.weight(1f).fillMaxSize().clickable { onSelectTab(tab) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    if (tab == MainTab.Tasks) {
                        VectorIcon(TasksIcon, tint, 23)
                    } else {
                        NamedIcon(iconName, 23, tint)
                    }
                    Text(label, color = tint, fontSize = 11.sp)
                }
            }
        }
    }
}
