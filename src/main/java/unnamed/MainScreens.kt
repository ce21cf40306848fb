package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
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

/**
 * Icons are built once at top level rather than on every recomposition.
 */
val CheckIcon: ImageVector = createIcon("M5 12l4 4 10-10")

val ChevronRightIcon: ImageVector = createIcon("M9 5l7 7-7 7")

val PageBackgroundColor = Color(0xFFD9283E)

@Composable
fun TasksScreenContent(
    eventSink: EventSink,
    latestSummary: State<PointsSummary?>,
    latestState: State<PointsState?>,
    actionScope: ActionScope,
    context: Context,
    signInLoading: MutableState<Boolean>,
    adList: MutableState<List<AdData>>,
    watchAdState: MutableState<Boolean>,
    onTaskAction: () -> Unit,
    selectedTabState: MutableState<String>,
    adStatus: MutableState<Int>,
    scope: BoxScope,
) {
    // The whole page scrolls as one column, including the header.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PageBackgroundColor)
                .padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 54.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "任务",
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 21.sp,
                    fontWeight = FontWeight.Bold,
                )
                Row(
                    modifier = Modifier.clickable { dispatchRefresh(eventSink) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("积分明细", color = Color.White, fontSize = 13.sp)
                    Icon(ChevronRightIcon, Color.White, 15)
                }
            }
            val points = getPointsSummary(latestSummary)
            // "%,d" groups thousands with the locale's separator, for example 12345 becomes
            // "12,345". A missing summary shows a dash.
            Text(
                text = points?.let { "%,d".format(it.available) } ?: "—",
                modifier = Modifier.padding(top = 12.dp),
                color = Color.White,
                fontSize = 36.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Text(
                "我的积分",
                modifier = Modifier.padding(top = 4.dp),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 12.sp,
            )
        }

        val pointsState = getPointsState(latestState)
        // The placeholder uses the same padding, offset and shape as the loaded card, so the page
        // keeps its position when the state arrives.
        if (pointsState == null) {
            // Placeholder card while the points state is loading
            Box(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .offset(y = (-42).dp)
                    .fillMaxWidth()
                    .height(120.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(ThemeColors.cardBackground()),
            )
        } else {
            val signIn = pointsState.signIn
            // The card is shifted up 42dp so it overlaps the red header's 54dp bottom padding.
            // Offset moves only the drawing, so the layout still reserves the unshifted space
            // below.
            Column(modifier = Modifier.padding(horizontal = 12.dp).offset(y = (-42).dp)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(ThemeColors.cardBackground())
                        .padding(14.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("每日签到", color = ThemeColors.primaryText(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text(
                            "已连签 ${signIn.streak} 天",
                            modifier = Modifier.padding(start = 6.dp).weight(1f),
                            color = ThemeColors.secondaryText(),
                            fontSize = 12.sp,
                        )
                        val videoQuota = pointsState.activeAd
                        // The label checks in order: signed in today, then an active video quota,
                        // then the slot's reward. The last branch indexes rewards by slot, so slot
                        // must be a valid index into rewards whenever today is not signed in and
                        // there is no active ad.
                        val label = if (signIn.done) "今日已签" else if (videoQuota != null) "看视频签到" else "签到 +${signIn.rewards[signIn.slot]}"
                        // The pill is disabled once today is signed in. Its selected look follows
                        // the sign-in loading flag.
                        solidPill(label, {
                            onSignInClick(actionScope, videoQuota, context, eventSink, signIn, signInLoading, adList)
                        }, enabled = !signIn.done, selected = getAdState(signInLoading))
                    }
                    // Seven-day sign-in strip
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        signIn.rewards.forEachIndexed { index, reward ->
                            val day = index + 1
                            // A day counts as done if it comes before today's slot, or is today's
                            // slot and today is signed in. With slot 2 and done false, days 1 and
                            // 2 show checks and day 3 is marked as today.
                            val done = index < signIn.slot || (index == signIn.slot && signIn.done)
                            val dayColor = if (done) {
                                ThemeColors.doneDayBackground()
                            } else if (index == 6) {
                                ThemeColors.bonusDayBackground()
                            } else {
                                ThemeColors.dayBackground()
                            }
                            Column(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(9.dp))
                                    .background(dayColor)
                                    .then(if (index == signIn.slot) Modifier.border(1.5.dp, ThemeColors.accent(), RoundedCornerShape(9.dp)) else Modifier)
                                    .padding(vertical = 6.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Box(modifier = Modifier.height(18.dp), contentAlignment = Alignment.Center) {
                                    if (done) {
                                        Icon(CheckIcon, ThemeColors.accent(), 14)
                                    } else {
                                        Text(
                                            text = "+$reward",
                                            color = if (index == 6) ThemeColors.accentText() else ThemeColors.primaryText(),
                                            fontSize = 13.sp,
                                            fontWeight = FontWeight.Bold,
                                        )
                                    }
                                }
                                Text(
                                    text = if (index == signIn.slot) "今天" else "第${day}天",
                                    color = ThemeColors.secondaryText(),
                                    fontSize = 11.sp,
                                )
                            }
                        }
                    }
                }

                // Claimed tasks are hidden, so each one-time task disappears after it is claimed.
                val notClaimedTasks = pointsState.tasks.filter { !it.claimed }
                Column(
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(ThemeColors.cardBackground())
                        .padding(horizontal = 14.dp),
                ) {
                    Text(
                        "日常任务",
                        modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                        color = ThemeColors.primaryText(),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )

                    val videoQuota = pointsState.activeAd
                    // Both branches yield the same unclaimed list. The else branch also emits the
                    // video row as a side effect, so that row renders above the invite row and the
                    // unclaimed tasks.
                    val items = if (videoQuota == null) {
                        notClaimedTasks
                    } else {
                        // The quota counts as reached once watched meets or exceeds required, for
                        // example 3/3 or 4/3.
                        val quotaReached = videoQuota.watchedCount >= videoQuota.requiredCount
                        TaskRow(
                            {
                                Icon(createIcon("M15 10l4.5-2.6v9.2L15 14m-8 3V7h8v10z"), Color.White, 15)
                            },
                            "看视频得积分",
                            "看完一段广告视频，按收益发积分",
                            "${videoQuota.watchedCount}/${videoQuota.requiredCount}",
                            ThemeColors.secondaryText(),
                            trailing = { progressBar(videoQuota) },
                            enabled = false,
                            action = { watchAdButton(quotaReached, context, actionScope, latestSummary, videoQuota, eventSink, watchAdState, adList) },
                        )
                        notClaimedTasks
                    }
                    TaskRow(
                        {
                            Icon(createIcon("M16 7a4 4 0 11-8 0 4 4 0 018 0zM12 14a7 7 0 00-7 7h14a7 7 0 00-7-7z"), Color.White, 15)
                        },
                        "邀请好友",
                        "好友注册得积分，再分好友积分",
                        "+${pointsState.inviteReward}/人",
                        ThemeColors.accent(),
                        enabled = pointsState.activeAd != null,
                        action = { inviteButton(eventSink) },
                        onClick = { onShareInviteClicked(eventSink) },
                    )
                    for (task in items) {
                        TaskRow(
                            {
                                Icon(createIcon("M12 6v6h4m6 0a10 10 0 11-20 0 10 10 0 0120 0z"), Color.White, 15)
                            },
                            title = task.title,
                            subtitle = "新手任务，只能领一次",
                            reward = "+${task.reward}",
                            color = ThemeColors.accent(),
                            enabled = true,
                            action = { taskActionButton(task, eventSink, onTaskAction) },
                        )
                    }
                }

                val ads = getAdDataList(adList)
                if (ads.isNotEmpty()) {
                    // Null or blank tabs are dropped, and distinct keeps each tab's first-seen
                    // order. "推荐" always stays first and is never taken from the data.
                    val adTabs = ads.mapNotNull { data ->
                        data.taskTab?.takeIf { it.isNotBlank() }
                    }
                    val tabs = listOf("推荐") + adTabs.distinct()
                    // A saved tab that is no longer among the current tabs falls back to "推荐".
                    // This can happen when the ad list changes.
                    val selectedTab = getMonthText(selectedTabState).takeIf { it in tabs } ?: "推荐"
                    Column(
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(ThemeColors.cardBackground())
                            .padding(horizontal = 14.dp),
                    ) {
                        Row(
                            modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("做任务赚积分", modifier = Modifier.weight(1f), color = ThemeColors.primaryText(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            // This counts all ads, not only those visible under the selected tab.
                            Text("共 ${getAdDataList(adList).size} 个", color = ThemeColors.secondaryText(), fontSize = 12.sp)
                        }
                        // Tab bar only when there is more than one real tab besides the default one
                        if (tabs.size > 2) {
                            Row(
                                modifier = Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(18.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                for (tab in tabs) {
                                    val selected = tab == selectedTab
                                    Column(
                                        modifier = Modifier.clickable { setStringState(tab, selectedTabState) },
                                        horizontalAlignment = Alignment.CenterHorizontally,
                                    ) {
                                        Text(
                                            tab,
                                            modifier = Modifier.padding(vertical = 8.dp),
                                            color = if (selected) ThemeColors.primaryText() else ThemeColors.secondaryText(),
                                            fontSize = 14.5.sp,
                                            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                                        )
                                        Box(
                                            modifier = Modifier
                                                .width(20.dp)
                                                .height(2.5.dp)
                                                .background(if (selected) ThemeColors.accent() else Color.Transparent),
                                        )
                                    }
                                }
                            }
                        }
                        // "推荐" shows every ad. Any other tab keeps only ads whose taskTab equals
                        // it exactly.
                        val visibleAds = getAdDataList(adList).filter { selectedTab == "推荐" || it.taskTab == selectedTab }
                        // The seventh argument is false only for the first row, and only when no
                        // tab bar is shown. Every other row gets true.
                        visibleAds.forEachIndexed { index, data ->
                            TaskRow(
                                { AdSection(data) },
                                data.name ?: "",
                                getAdTitle(data),
                                "+${data.priceNumber.toInt()}",
                                ThemeColors.accent(),
                                { DurationLabel(data) },
                                index > 0 || tabs.size > 2,
                                { FinishStatusButton(data, adStatus) },
                                { updateAdStateIfUnfinished(data, adStatus) },
                            )
                        }
                        Spacer(Modifier.height(4.dp))
                    }
                }
            }
        }
    }
}
