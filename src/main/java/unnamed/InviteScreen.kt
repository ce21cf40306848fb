/*
 * Shows the invite-a-friend page. It loads InviteInfo from InviteRepository, then shows the reward
 * pitch, the user's invite code with copy and share actions, three invite totals, the earning
 * steps, an optional entry for binding an inviter, and the invited-friends list with each friend's
 * reward split. Loading runs in a LaunchedEffect keyed on refreshCounter, so incrementing that
 * counter triggers a refetch. Two bottom sheets, for the rules and for typing an inviter's code,
 * are toggled by boolean states held in this composition. launchInviteRequest binds the typed
 * code, closes the input sheet and bumps the counter so the page reloads.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

// 邀请好友：挣积分 + 已邀请 + 我的邀请码 + 填写邀请人 + 已邀请好友列表（含分成金额）。
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteScreen(viewModel: LedgerViewModel) {
    // The Android context is needed for the clipboard service and for starting the share chooser
    // activity.
    val context = LocalContext.current
    // Coroutines from this scope are tied to InviteScreen's composition, so work launched from the
    // submit button is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // A null value means nothing has loaded yet, and the skeleton box is shown. A failed first
    // fetch leaves it null, so the skeleton stays.
    var inviteInfo by remember { mutableStateOf<InviteInfo?>(null) }
    // Serves as a reload trigger: the LaunchedEffect below is keyed on its value, so each
    // increment (for example, after a successful bind) runs the fetch again.
    val refreshCounter = remember { mutableIntStateOf(0) }
    val showRulesSheet = remember { mutableStateOf(false) }
    val showInputSheet = remember { mutableStateOf(false) }

    // Runs once on first composition and again whenever refreshCounter changes. If the key changes
    // while a fetch is still running, that run is cancelled and a new one starts.
    LaunchedEffect(refreshCounter.intValue) {
        try {
            // Replaces the whole InviteInfo on success. Earlier data stays on screen if a later
            // refresh fails.
            inviteInfo = InviteRepository.fetchInvite()
        } catch (e: ApiException) {
            // Only ApiException is turned into a user message. Any other exception escapes the
            // effect.
            viewModel.showMessage(e.message)
        }
    }

    // Puts the bare invite code on the system clipboard. The ClipData label is metadata, not the
    // copied text.
    fun copyInviteCode(info: InviteInfo) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("邀请码", info.inviteCode))
        viewModel.showMessage("邀请码已复制")
    }

    // Sends plain text built by InviteRepository.buildShareText through ACTION_SEND. Wrapping it
    // in createChooser shows the system picker rather than reusing a remembered default app.
    fun shareFriend(info: InviteInfo) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, InviteRepository.buildShareText(info))
        }
        context.startActivity(Intent.createChooser(intent, "分享给好友"))
    }

    Column(
        modifier = Modifier.fillMaxSize().background(AppColors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Back navigation is delegated to the view model.
        TopBar("邀请好友") { viewModel.back() }
        // Copying the delegated state into a local val lets the null check smart-cast info for the
        // rest of the branch. A `by` delegated property can't be smart-cast.
        val info = inviteInfo
        if (info == null) {
            // 加载中骨架
            Box(
                modifier = Modifier.padding(12.dp).fillMaxWidth().height(220.dp)
                    .clip(RoundedCornerShape(18.dp)).background(AppColors.surface),
            )
        } else {
            // Converts shareRate into the figure shown as a percentage by dividing by 100. For
            // example, a shareRate of 1500 gives 15. The same value feeds the pitch line, the
            // steps card and the rules sheet.
            val ratePercent = info.shareRate / 100
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // 核心营销文案 + 邀请码 + 分成比例说明 + 分享按钮
                Column(
                    modifier = Modifier.padding(12.dp).fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp)).background(getMutedColor()).padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Marketing card: the white text and buttons sit on the muted accent color
                    // from getMutedColor.
                    Text("邀请好友赚积分", color = Color.White.copy(alpha = 0.9f), fontSize = 13.sp)
                    Text(
                        "好友注册，你得 ${info.registerReward} 积分",
                        modifier = Modifier.padding(top = 6.dp),
                        color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold,
                    )
                    // Interpolates ratePercent directly after "你再得".
                    Text(
                        "好友以后每赚 100 积分，你再得 $ratePercent",
                        modifier = Modifier.padding(top = 6.dp),
                        color = Color.White, fontSize = 14.sp,
                    )
                    // Translucent white strip that holds the label, the code and the copy button
                    // on one line.
                    Row(
                        modifier = Modifier.padding(top = 16.dp).fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color.White.copy(alpha = 0.15f))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text("我的邀请码", color = Color.White.copy(alpha = 0.9f), fontSize = 12.sp)
                        // weight(1f) lets the code take all space left between the label and the
                        // copy button, which pushes the button to the right edge.
                        Text(
                            info.inviteCode,
                            modifier = Modifier.padding(start = 10.dp).weight(1f),
                            color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                        )
                        // Pill-shaped copy button. RoundedCornerShape(50) is a 50% corner radius,
                        // so the ends are fully rounded.
                        Box(
                            modifier = Modifier.clip(RoundedCornerShape(50)).background(Color.White)
                                .clickable { copyInviteCode(info) }
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text("复制", color = getMutedColor(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    // Full-width share button. It passes the same loaded info to shareFriend.
                    Box(
                        modifier = Modifier.padding(top = 12.dp).fillMaxWidth().height(46.dp)
                            .clip(RoundedCornerShape(50)).background(Color.White)
                            .clickable { shareFriend(info) },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("分享给好友", color = getMutedColor(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    }
                }
                // 邀请数据：3 列（已邀请 / 注册奖励 / 好友分成）
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp).fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp)).background(AppColors.surface)
                        .padding(vertical = 14.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Builds three label/value pairs and gives each an equal-width column through
                    // weight(1f), so adding a pair splits the row further.
                    listOf(
                        "已邀请" to info.invitedCount,
                        "注册奖励" to info.registerRewardTotal,
                        "好友分成" to info.shareRewardTotal,
                    ).forEach { (label, value) ->
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // "%,d" needs an integral value and groups digits using the default
                            // locale. For example, 12345 renders as "12,345" in an English locale.
                            Text(String.format("%,d", value), color = AppColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                            Text(label, color = AppColors.textSecondary, fontSize = 12.sp)
                        }
                    }
                }
                // 怎么得积分
                Card(modifier = Modifier.padding(12.dp)) {
                    Column(
                        modifier = Modifier.background(AppColors.surface).padding(14.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Card listing three numbered steps. The third step reuses registerReward
                        // and ratePercent, so it follows the server values.
                        Text("怎么得积分", color = AppColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        // forEachIndexed supplies the zero-based index that the badge below turns
                        // into 1, 2 and 3.
                        listOf(
                            "分享链接或邀请码" to "发给微信、QQ 好友",
                            "好友下载并注册" to "注册时填你的邀请码，经链接下载的自动填好",
                            "你得 ${info.registerReward} 积分" to "之后好友赚的积分，你额外得 $ratePercent%，不影响好友自己的积分",
                        ).forEachIndexed { index, (title, desc) ->
                            Row(
                                modifier = Modifier.padding(top = 10.dp),
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start,
                            ) {
                                Box(
                                    modifier = Modifier.size(22.dp).clip(RoundedCornerShape(50)).background(AppColors.accentSoft),
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // Displays index + 1 so the step numbers start at 1.
                                    Text("${index + 1}", color = AppColors.accent, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                }
                                Column(
                                    modifier = Modifier.padding(start = 10.dp),
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start,
                                ) {
                                    Text(title, color = AppColors.textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                                    Text(desc, color = AppColors.textSecondary, fontSize = 13.sp, lineHeight = 19.sp)
                                }
                            }
                        }
                    }
                }
                // 填写邀请人的邀请码（可填写时才显示，输入框在弹窗里）
                if (info.canBindInviter) {
                    // Tapping anywhere on the row opens the input sheet by setting showInputSheet.
                    // The sheet itself is composed further down.
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp).fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp)).background(AppColors.surface)
                            .clickable { showInputSheet.value = true }
                            .padding(14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            "填写邀请人的邀请码", modifier = Modifier.weight(1f),
                            color = AppColors.textPrimary, fontSize = 15.sp,
                        )
                        // Chevron hints that the row opens further UI.
                        Ic(getChevronRightIcon(), tint = AppColors.textSecondary, size = 16)
                    }
                    // The spacer sits inside the canBindInviter branch, so the gap below the row
                    // disappears together with the row.
                    Spacer(modifier = Modifier.height(12.dp))
                }
                // 已邀请好友列表
                Column(
                    modifier = Modifier.padding(horizontal = 12.dp).fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp)).background(AppColors.surface)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Header row: the title's weight(1f) pushes the rules link to the right edge.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        Text(
                            "我邀请的好友", modifier = Modifier.weight(1f),
                            color = AppColors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                        )
                        // Opens the rules bottom sheet.
                        Row(
                            modifier = Modifier.clickable { showRulesSheet.value = true },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Text("活动规则", color = AppColors.textSecondary, fontSize = 13.sp)
                            Ic(getChevronRightIcon(), tint = AppColors.textSecondary, size = 14)
                        }
                    }
                    // Placeholder for an empty list. The loop below then draws nothing, so only
                    // this text appears under the header.
                    if (info.invitees.isEmpty()) {
                        Text(
                            "还没有邀请好友",
                            modifier = Modifier.padding(vertical = 14.dp).fillMaxWidth(),
                            color = AppColors.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center,
                        )
                    }
                    // Each invitee is preceded by a divider, including the first one, which
                    // separates the list from the header row.
                    for (f in info.invitees) {
                        HorizontalDivider(
                            modifier = Modifier.padding(top = 10.dp),
                            thickness = 0.5.dp, color = AppColors.divider,
                        )
                        Row(
                            modifier = Modifier.padding(top = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(f.nickname, color = AppColors.textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.SemiBold)
                                // registeredAt is shown as provided, followed by the word for
                                // "registered".
                                Text("${f.registeredAt} 注册", color = AppColors.textSecondary, fontSize = 12.sp)
                            }
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.End,
                            ) {
                                // Headline amount that adds the invitee's registration reward and
                                // share reward. The line below shows the two parts separately.
                                Text(
                                    "+${f.registerReward + f.shareReward}",
                                    color = AppColors.accent, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                )
                                Text(
                                    "注册 ${f.registerReward} · 分成 ${f.shareReward}",
                                    color = AppColors.textSecondary, fontSize = 12.sp,
                                )
                            }
                        }
                    }
                }
                // Bottom padding so the last card isn't flush with the scroll end.
                Spacer(modifier = Modifier.height(24.dp))
            }

            // The rules sheet is composed inside the loaded branch because its text needs info.
            // Dismissing it (swipe or outside tap) clears the flag.
            if (showRulesSheet.value) {
                ModalBottomSheet(
                    onDismissRequest = { showRulesSheet.value = false },
                    containerColor = AppColors.surface,
                ) {
                    Column(
                        modifier = Modifier.padding(start = 18.dp, top = 0.dp, end = 18.dp, bottom = 24.dp).navigationBarsPadding(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("活动规则", color = AppColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // The rules are numbered from their list position. Reward and rate figures
                        // come from the loaded info, so they match the rest of the page.
                        listOf(
                            "好友用你的链接下载或注册时填写你的邀请码，注册成功后你得 ${info.registerReward} 积分。每个手机号、每台设备只能被邀请一次。",
                            "好友通过购物返利、看视频、做任务获得的积分，你额外得 $ratePercent%，好友的积分不减少。签到、新手任务和好友自己的邀请奖励不计入。",
                            "只算你直接邀请的好友，好友再邀请的人与你无关。",
                            "好友的返利退款时，已发的分成同比例扣回。",
                            "每天最多获得 20 位好友的注册奖励。发现刷号、作弊的，取消奖励并冻结积分。",
                        ).forEachIndexed { index, rule ->
                            Text("${index + 1}. $rule", color = AppColors.textPrimary, fontSize = 14.sp, lineHeight = 22.sp)
                        }
                    }
                }
            }

            // 填写邀请码弹窗：邀请码满 7 位才可提交
            if (showInputSheet.value) {
                // Because these states are remembered inside the showInputSheet branch, they are
                // dropped when the sheet closes. Each opening starts with an empty code and a
                // cleared submitting flag.
                val inviteCode = remember { mutableStateOf("") }
                val isSubmitting = remember { mutableStateOf(false) }
                // Closing the sheet only clears showInputSheet. Any typed code is discarded with
                // the branch's remembered state.
                ModalBottomSheet(
                    onDismissRequest = { showInputSheet.value = false },
                    containerColor = AppColors.surface,
                ) {
                    Column(
                        modifier = Modifier.padding(start = 18.dp, top = 0.dp, end = 18.dp, bottom = 24.dp).navigationBarsPadding(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text("填写邀请码", color = AppColors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(12.dp))
                        FieldRow {
                            // Each edit drops anything that isn't a letter or digit and uppercases
                            // with Locale.ROOT, so casing doesn't depend on the device locale. For
                            // example, "ab-12 c" becomes "AB12C". isLetterOrDigit also accepts
                            // non-Latin letters.
                            Input(
                                value = inviteCode.value,
                                // 只保留字母和数字，并转成大写
                                onValueChange = { inviteCode.value = it.filter { c -> c.isLetterOrDigit() }.uppercase(Locale.ROOT) },
                                label = "邀请人的邀请码",
                                maxLength = 8,
                            )
                        }
                        Spacer(modifier = Modifier.height(18.dp))
                        // Both the enabled color and clickability depend on the code being exactly
                        // seven characters. A six- or eight-character entry shows the divider
                        // color and ignores taps.
                        Box(
                            modifier = Modifier.fillMaxWidth().height(46.dp)
                                .clip(RoundedCornerShape(50))
                                .background(if (inviteCode.value.length == 7) getMutedColor() else AppColors.divider)
                                .clickable(enabled = inviteCode.value.length == 7 && !isSubmitting.value) {
                                    scope.launch {
                                        // SubmitInviteCodeJob receives the same state holders as
                                        // launchInviteRequest and is invoked inside a coroutine on
                                        // the composition scope.
                                        SubmitInviteCodeJob(viewModel, isSubmitting, inviteCode, showInputSheet, refreshCounter)()
                                    }
                                },
                            contentAlignment = Alignment.Center,
                        ) {
                            // The button label switches to an ellipsis while a submission is in
                            // flight.
                            Text(
                                if (isSubmitting.value) "…" else "确定",
                                color = if (inviteCode.value.length == 7) Color.White else AppColors.textSecondary,
                                fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
                            )
                        }
                    }
                }
            }
        }
    }
}

// 启动填写邀请人
private fun launchInviteRequest(
    scope: CoroutineScope,
    viewModel: LedgerViewModel,
    submittingState: MutableState<Boolean>,
    inviteCodeState: MutableState<String>,
    showInputSheet: MutableState<Boolean>,
    refreshCounter: MutableIntState,
) {
    // Order of steps: the submitting flag is raised before the network call, so the button is
    // disabled during the request. On success the sheet is closed, and then refreshCounter is
    // incremented, which re-keys the screen's LaunchedEffect and refetches InviteInfo, for example
    // so canBindInviter and the totals update.
    scope.launch {
        submittingState.value = true
        try {
            // Sends the code exactly as held in state, already filtered and uppercased by the
            // input handler.
            InviteRepository.bindInviter(inviteCodeState.value)
            showInputSheet.value = false
            refreshCounter.intValue += 1
        } catch (e: ApiException) {
            // An ApiException keeps the sheet open with the typed code so the user can correct it.
            // Other exception types are not caught here.
            viewModel.showMessage(e.message)
        } finally {
            // Runs on success, on ApiException and on any other exception, so the button never
            // stays stuck in the submitting state.
            submittingState.value = false
        }
    }
}
