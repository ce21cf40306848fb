/*
 * Chooses what the main content area shows from the current Screen value and defines two of those
 * screens: a points-rules list and a settings page with logout. MainScreens reads
 * viewModel.currentScreen each time it recomposes, so the view model switches screens by changing
 * that value. RulesScreen and SettingsScreen both return through viewModel.back(). Two small
 * helpers send a dismiss action to a MainViewModel and start the initial load in a caller-supplied
 * coroutine scope.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlinx.coroutines.launch

@Composable
fun MainScreens(viewModel: LedgerViewModel, padding: PaddingValues) {
    // The caller's padding is applied once here, so every routed screen is laid out inside the
    // same insets.
    Box(modifier = Modifier
        .fillMaxSize()
        .padding(padding)) {
        // Each Screen value maps to exactly one composable, and a new Screen value needs its own
        // branch here before it can be shown.
        when (viewModel.currentScreen) {
            Screen.Firstlaunch -> do_Firstlaunch(viewModel)
            Screen.Firstlaunechloading -> FirstLaunchLoadingScreen(viewModel)
            Screen.HOME -> HomeScreen(viewModel)
            Screen.ALL_TASKS -> AllTasksScreen(viewModel)
            Screen.ALL_TASKS_active -> AllTasksScreenactive(viewModel)
            Screen.TASK_DETAIL -> TaskDetailScreen(viewModel)
            Screen.CUSTOM_TASK -> CustomTaskScreen(viewModel)
            // This branch casts the view model to Active, so it requires that the LedgerViewModel
            // instance also be an Active whenever POINTS_LOG is current.
            Screen.POINTS_LOG -> CustomTasksScreen(viewModel as Active)
            Screen.RULES -> RulesScreen(viewModel)
            Screen.SETTINGS -> SettingsScreen(viewModel)
            Screen.PROFILE -> Profileactive(viewModel)
            Screen.SETTINGS_active -> Settingsactive(viewModel)
            Screen.PROFILE_unactive -> do_activeafter(viewModel)
            Screen.Exittehus -> do_tehus(viewModel)
        }
    }
}
@Composable
private fun RulesScreen(viewModel: LedgerViewModel) {
    Column(Modifier
        .fillMaxSize()
        .background(AppColors.background)) {
        // The title reads "points rules", and the back arrow hands navigation back to the view
        // model.
        TopBar("积分规则", onBack = { viewModel.back() })
        contentWrapper(
            modifier = Modifier.padding(12.dp),
        ) {
            // LedgerList shows the "no rules yet" text when viewModel.rules is empty and otherwise
            // renders one row per rule with the lambda below.
            LedgerList(
                items = viewModel.rules,
                emptyText = "暂无规则",
            ) { item ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                ) {
                    // Weight 1f lets the label and description take the leftover width, so the if_
                    // value on the right keeps its natural size.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(
                            2.dp,
                            Alignment.CenterVertically
                        )
                    ) {
                        Text(item.label, color = AppColors.text, fontSize = 13.sp)
                        // The description is capped at two lines with an ellipsis, so a long text
                        // cannot make one rule row much taller than the others.
                        Text(
                            item.desc,
                            color = AppColors.subtext,
                            fontSize = 11.sp,
                            maxLines = 2,

                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    // Each rule's if_ value is drawn bold in yellow at the end of its row.
                    Text(
                        item.if_,
                        color = AppColors.yellow,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

@Composable
private fun SettingsScreen(viewModel: LedgerViewModel) {
    // The user flow is collected with null as the starting value. Until it emits, the phone row
    // shows "not logged in" and the building and floor rows are hidden.
    val user by AuthRepository.instance.user.collectAsState(null)
    // This scope is tied to the composition, so a logout coroutine it started is cancelled if the
    // settings screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(Modifier
        .fillMaxSize()
        .background(AppColors.background)) {
        TopBar("设置", onBack = { viewModel.back() })
        contentWrapper(Modifier.padding(12.dp)) {
            Column {
                SettingRow(user?.phoneMasked ?: "未登录", "手机号")
                HorizontalDivider(color = AppColors.border, thickness = 1.dp)
                // The building and floor rows each appear, with their own divider, only when that
                // field of the user is non-null.
                user?.buildingName?.let {
                    SettingRow(it, "楼栋")
                    HorizontalDivider(color = AppColors.border, thickness = 1.dp)
                }
                user?.floor?.let {
                    SettingRow(it, "楼层")
                    HorizontalDivider(color = AppColors.border, thickness = 1.dp)
                }

            }
        }
        Btn(
            text = "退出登录",
            style = ButtonStyle.Secondary,
            onClick = {
                scope.launch {
                    // Logout, the view model callback and navigation to HOME run one after another
                    // inside a single coroutine.
                    AuthRepository.instance.logout()
                    viewModel.onLoginSuccess()
                    navigateTo(Screen.HOME, viewModel)
                }
            },
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .fillMaxWidth()
        )
    }

}

/**
 * Dismissal goes through the MainViewModel's dispatch as a MainAction.Dismiss instead of changing
 * state directly.
 */
private fun onDismissClick(viewModel: MainViewModel) {
    viewModel.dispatch(MainAction.Dismiss)
}

/**
 * Launches runInitialLoad in the given scope and returns at once. Both MutableState arguments are
 * passed through unchanged, and the load's lifetime follows the scope's.
 */
private fun launchInitialLoad(
    scope: CoroutineScope, session: AppSession, context: Context, viewModel: MainViewModel, client: AppClient, pendingState: MutableState<*>, resultState: MutableState<*>
) {
    scope.launch { runInitialLoad(session, context, viewModel, client, pendingState, resultState) }
}
