package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.drabevia.sdk.mduisdk.ad.AdData

val ListIcon: ImageVector = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")

val GiftIcon: ImageVector = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

val BackIcon: ImageVector = createIcon("M15 5l-7 7 7 7")

/** 任务页面 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(vm: LedgerViewModel, onBack: () -> Unit, ) {
    // Coroutines launched here are cancelled when TasksScreen leaves composition.
    val tasksScope = rememberCoroutineScope()

    val repo = PointsRepository
    val dailyCheckinData by repo.checkinFlow.collectAsState()
    val totalPoints by repo.pointsFlow.collectAsState()
    // Plain remembered state is lost when the screen leaves composition.
    val todayChecked = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }

    val isRefreshing = remember { mutableStateOf(false) }
    val taskAdData = remember { mutableStateOf<List<Any>>(emptyList()) }
    val lastAdTime = remember { mutableStateOf("") }

    val ad = remember { mutableStateOf<AdData?>(null) }

    val context = LocalContext.current

    // Keyed on Unit, so tasks load once when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { loadTasks(vm, context, taskAdData) }
    // Fires every time the screen reaches ON_RESUME, including on return from another activity, so
    // the ad action reruns on each resume, not just once.
    LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) { launchAdAction(tasksScope, context, vm, taskAdData) }

    tabRefresh(
        isRefreshing = isRefreshing.value,
        onRefresh = { launchLoadData(tasksScope, isRefreshing, vm, context, taskAdData) },
        modifier = Modifier.fillMaxSize().background(AppColors.bg),
    ) {
        TasksScreenContent(
            vm = vm, totalPoints = totalPoints, dailyCheckinData = dailyCheckinData, tasksScope = tasksScope, context = context,
            todayChecked = todayChecked, taskAdData = taskAdData, isProcessing = isProcessing, onBack = onBack, lastAdTime = lastAdTime, ad = ad)
    }

    // The sheet is shown only while getAdData returns non-null; dismissing clears the ad state,
    // which removes it.
    getAdData(ad)?.let {
        ModalBottomSheet(
            onDismissRequest = { clearAdState(ad) },
            containerColor = AppColors.card,
        ) {
            TaskItem(it, context, ad)
        }
    }
}
