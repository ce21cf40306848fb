package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
private fun SettingsContent(viewModel: LedgerViewModel, state: State<BindingInfo?>) {
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val user = state.value
        // A null profile falls to the else branch, showing a blank, non-clickable phone row. Only
        // a loaded profile that lacks a bound phone offers the bind flow.
        if (user != null && !user.phoneBound) {
            SettingsRow("手机号", "未绑定", AppColors.textSecondary, false, onClick = {
                viewModel.navigate(Destination.BindPhone)
            })
        } else {
            SettingsRow("手机号", state.value?.phone.orEmpty(), highlighted = false, onClick = null)
        }
        SettingsRow("关于划算吧", "v0.1.0", onClick = null)
    }
}

// Asks for confirmation before signing out.
private fun confirmLogout(viewModel: LedgerViewModel, scope: CoroutineScope) {
    viewModel.showDialog(
        "退出登录？",
        listOf(
            DialogAction("取消", onClick = { viewModel.dismissDialog() }),
            DialogAction("退出", true) {
                viewModel.dismissDialog()
                // The dialog is closed first, and sign-out then runs in the caller's scope, so it
                // is cancelled if that scope ends first.
                scope.launch { signOut() }
            }
        )
    )
}

@Composable
private fun SoftIcon(icon: ImageVector) {
    Box(
        Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors2.surface),
        contentAlignment = Alignment.Center
    ) {
        TintedIcon(icon, AppColors2.textPrimary, 22)
    }
}

private val ArchiveIcon = iconFromPath("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

@Composable
private fun WallIcon(ad: AdData) {
    Box(
        Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors2.surface),
        contentAlignment = Alignment.Center
    ) {
        // First letter of the name shows until the logo covers it.
        Text(ad.name.orEmpty().take(1), color = AppColors2.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // Both null and empty logos are skipped, leaving the letter visible. The logo is the later
        // child, so it draws on top.
        if (!ad.logo.isNullOrEmpty()) RemoteImage(ad.logo, Modifier.size(44.dp))
    }
}

@Composable
private fun SolidPill(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, active: Boolean = true, collapsed: Boolean = false) {
    // An active pill uses the red page colour and is the only state that responds to taps. An
    // inactive or collapsed pill ignores clicks.
    Box(
        modifier.height(28.dp).clip(RoundedCornerShape(50)).background(if (active) PageBackgroundColor else AppColors2.accent)
            .clickable(enabled = active && !collapsed, onClick = onClick).padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Collapsed shows an ellipsis in place of the label.
        Text(if (collapsed) "…" else text, color = if (active) Color.White else AppColors2.onAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

private val PageBackgroundColor = Color(0xFFD9283E)
