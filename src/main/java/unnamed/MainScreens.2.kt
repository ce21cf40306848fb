package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val ListIcon = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")
private val ArchiveIcon = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")
private val personIcon = createIcon("M12 12a4 4 0 1 0 0-8a4 4 0 0 0 0 8zM4 20c1.5-4 4.5-6 8-6s6.5 2 8 6")
private val ChevronRightIcon = createIcon("M9 5l7 7-7 7")
private val ChevronLeftIcon = createIcon("M15 5l-7 7 7 7")
private val ClockIcon = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")
private val RefundIcon = createIcon("M6 6l12 12M18 6L6 18")

private fun setEndReached(endReached: MutableState<Boolean>, value: Boolean) {
    endReached.value = value
}

private fun onDismissClick(viewModel: MainViewModel) {
    viewModel.dispatch(MainAction.Dismiss)
}

private fun launchInitialLoad(
    scope: CoroutineScope, session: AppSession, context: Context, viewModel: MainViewModel, client: AppClient, pendingState: MutableState<*>, resultState: MutableState<*>
) {
    // The load runs in the given scope and is cancelled along with it; the caller does not wait
    // for it.
    scope.launch { runInitialLoad(session, context, viewModel, client, pendingState, resultState) }
}

/**
 * Loads one page of ledger entries into items; refresh replaces the list, otherwise the page is
 * appended.
 */
private suspend fun AccountScreenImpl(
    items: SnapshotStateList<LedgerEntry>,
    viewModel: MainViewModel,
    loading: MutableState<Boolean>,
    users: MutableState<UiState>,
    endReached: MutableState<Boolean>,
    refresh: Boolean
) {
    setLoading(loading, true)
    try {
        // A refresh sends no cursor so the fetch starts from the top; an empty list also yields a
        // null cursor, so the first load behaves like a refresh.
        val entries = PointsRepository.fetchLedger(toUiState(users), if (refresh) null else items.lastOrNull()?.let { entry -> entry.id })
        // The list is cleared only after the fetch returns, so a failed refresh keeps the old
        // entries on screen.
        if (refresh) items.clear()
        items.addAll(entries)
        // a page shorter than 30 entries means there is nothing more to load
        setEndReached(endReached, entries.size < 30)
    } catch (e: ApiException) {
        // Only ApiException is caught here; items and endReached keep their previous values.
        viewModel.showError(e.message)
    }
    // Reached after success or a caught ApiException, so the loading flag is reset in both cases.
    setLoading(loading, false)
}

@Composable
private fun CheckInContinuation(
    viewModel: MainViewModel, taskState: State<BindingInfo?>, appState: State<*>, records: MutableState<*>, content: BoxScope
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 用户信息卡
        Row(
            modifier = Modifier.padding(4.dp, 12.dp, 4.dp, 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A 50 percent corner radius on a square 48dp box makes a circle.
            Box(
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(50)).background(Color(0xFFE4E5E8)),
                contentAlignment = Alignment.Center
            ) {
                Icon(personIcon, Color(0xFF77736E))
            }
            Column(modifier = Modifier.padding(start = 12.dp)) {
                // Shows an empty name while no user info is loaded.
                Text(
                    text = getTaskState(taskState)?.displayName ?: "",
                    color = AppColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // 未绑定手机号提示
                val info = getTaskState(taskState)
                // The prompt appears only once user info is loaded and the phone is not bound;
                // null info shows nothing.
                if (info != null && !info.phoneBound) {
                    Row(
                        modifier = Modifier.clickable { onRedeemClicked(viewModel) }.padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(text = "\u672a\u7ed1\u5b9a\u624b\u673a\u53f7", color = AppColors.textSecondary, fontSize = 13.sp)
                        Icon(ChevronRightIcon, AppColors.textSecondary, 14)
                    }
                }
            }
        }

        // Cards are separated by 8dp spacers inside the scrolling column.
        Card(content = { pointsRow(appState, viewModel) })
        Spacer(Modifier.height(8.dp))

        Card(content = { RecordsContent(viewModel, records) })
        Spacer(Modifier.height(8.dp))

        Card(content = { MePointsSection(viewModel) })
    }
}
