package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.Composable

val ListIcon = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")

val ArchiveIcon = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

val ChevronRightIcon = createIcon("M9 5l7 7-7 7")

val playIcon = createIcon("M8 5.5v13l10.5-6.5z")

@Composable
fun LinkRow(
    title: String,
    subtitle: String? = null,
    color: Color = AppColors.textSecondary(),
    divider: Boolean = true,
    onClick: (() -> Unit)?,
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        if (divider) {
            HorizontalDivider(color = AppColors.divider(), thickness = 0.5.dp)
        }
        Row(
            Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(horizontal = (14).dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = title, modifier = Modifier.weight(1f), color = AppColors.textPrimary(), fontSize = 14.sp)
            if (subtitle != null) {
                Text(text = subtitle, color = color, fontSize = 14.sp)
            }
            if (onClick != null) {
                Icon(ChevronRightIcon, AppColors.textSecondary(), 16)
            }
        }
    }
}

@Composable
fun progressBar(task: TaskViewModel) {
    Box(
        modifier = Modifier
            .padding(top = 7.dp)
            .width((150).dp)
            .height(4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(AppColors2.trackColor()),
        contentAlignment = Alignment.TopStart
    ) {
        // Progress 3 with goal 4 fills 0.75 of the 150dp track, 112.5dp.
        Box(
            modifier = Modifier
                // A goal below 1 is treated as 1 to avoid dividing by zero
                .fillMaxWidth(task.watchedCount.toFloat() / task.requiredCount.coerceAtLeast(1))
                .height(4.dp)
                .background(AppColors2.accentColor())
        )
    }
}

@Composable
fun MeScreen(viewModel: LedgerViewModel) {
    val watchPoints = PointsRepository.pointsFlow.collectAsState(null)
    val user by AuthRepository.userFlow.collectAsState(null)
    // Starts from the count already held, or 0 when there is none, until the fetch replaces it.
    var pendingOrderCount by remember { mutableStateOf(CpsApi.getPendingOrderCount() ?: 0) }
    var refreshTrigger by remember { mutableIntStateOf(0) }
    var isRefreshing by remember { mutableStateOf(false) }
    // Reload points, user and pending orders whenever a refresh is requested
    LaunchedEffect(refreshTrigger) {
        // Steps run in order, and an ApiException in one skips the rest, so a points failure
        // leaves the user and order count unrefreshed.
        try {
            PointsRepository.fetchPoints()
            AuthRepository.fetchUser()
            pendingOrderCount = CpsApi.fetchPendingOrderCount()
        } catch (e: ApiException) {
            // Only report the error when no user is loaded or the user asked for the refresh
            if (AuthRepository.userFlow.value == null || isRefreshing) {
                viewModel.showMessage(e.message)
            }
        } finally {
            // Runs on success and failure, so the refresh indicator always clears; the first
            // launch has isRefreshing false and only reports an error when no user is loaded.
            isRefreshing = false
        }
    }
    tabRefresh(
        isRefreshing || user == null,
        {
            // Set before bumping the key so the restarted effect sees a user-requested refresh and
            // reports its error.
            isRefreshing = true
            // Changing the effect's key cancels any running load and starts a new one.
            refreshTrigger++
        },
        Modifier.fillMaxSize()
    ) {
        MeScreenBody(
            viewModel,
            watchPoints,
            user,
            pendingOrderCount,
            this@tabRefresh
        )
    }
}
