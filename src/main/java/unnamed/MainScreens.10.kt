package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

val IconChecklist: ImageVector = pathIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")
val IconGift: ImageVector = pathIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")
val IconBack: ImageVector = pathIcon("M15 5l-7 7 7 7")
val IconClock: ImageVector = pathIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")
val IconClose: ImageVector = pathIcon("M6 6l12 12M18 6L6 18")
val IconPlay: ImageVector = pathIcon("M8 5.5v13l10.5-6.5z")

@Composable
fun LedgerScreen(vm: LedgerViewModel) {
    val scope = rememberCoroutineScope()

    val filter = remember { mutableStateOf<UiState>(UiState.All) }
    val list = remember { mutableStateListOf<LedgerEntry>() }
    val loading = remember { mutableStateOf(true) }
    val endOfList = remember { mutableStateOf(false) }

    val currentFilter = filter.value
    // Keyed on the filter value, so choosing another tab cancels the running effect and starts
    // startAction again with true; re-selecting the current tab changes nothing and does not
    // reload.
    LaunchedEffect(currentFilter) {
        startAction(list, vm, loading, filter, endOfList, true)
    }

    val c = AppColors

    Column(
        Modifier
            .fillMaxSize()
            .background(c.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        TopBar("积分明细", vm::back)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(c.surface)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            val tabs = listOf(
                UiState.All to "全部",
                UiState.In to "获得",
                UiState.Out to "使用",
            )
            tabs.forEach { (act, lbl) ->
                val on = filter.value == act
                Column(
                    modifier = Modifier
                        .clickable { filter.value = act }
                        .padding(vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(
                        lbl,
                        color = if (on) c.textPrimary else c.textSecondary,
                        fontSize = 14.sp,
                        fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
                    )
                    // The bar is always laid out and is only transparent when the tab is off, so
                    // tabs do not shift height when selection changes.
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .size(width = 20.dp, height = 2.dp)
                            .background(if (on) c.accent else Color.Transparent),
                    )
                }
            }
        }

        // The empty message waits until loading is false, so a first load in progress is not shown
        // as "no records".
        if (!loading.value && list.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("还没有积分记录", color = c.textSecondary, fontSize = 14.sp)
            }
        } else {
            // Entries grouped by month (first seven characters of the date), in list order
            val mapByM = LinkedHashMap<String, MutableList<LedgerEntry>>()
            // Groups follow the order in which each month first appears in the list; a later entry
            // for an earlier month joins that earlier group rather than starting a new one. A date
            // shorter than seven characters becomes its own key unchanged.
            list.forEach { e ->
                val k = e.date.take(7)
                val arr = mapByM.getOrPut(k) { mutableListOf() }
                arr.add(e)
            }

            LazyColumn(contentPadding = PaddingValues(12.dp)) {
                for ((key, value) in mapByM) {
                    // Each month occurs once in the map, so the "m" and "c" prefixes keep header
                    // and body keys unique and apart from "more".
                    item(key = "m$key") { MonthHeader(key) }
                    item(key = "c$key") { LedgerItems(value) }
                }
                // The footer is dropped once endOfList is true, so nothing past the last page is
                // requested from here.
                if (!endOfList.value) {
                    item(key = "more") { LoadingIndicator(list, vm, loading, filter, endOfList) }
                }
            }
        }
    }
}
