/*
 * Builds the Compose screens of a points app: a tasks page, a personal page, a paged points
 * ledger, settings, rules and the bottom-tab shell. Screen composables such as TasksScreen,
 * MeScreen and LedgerScreen own the remembered MutableState objects and coroutine scopes. They
 * pass them down to content composables, which change them through small get/set helpers so
 * readers recompose. Data comes from PointsRepository and AuthRepository flows collected as State.
 * Loads run in LaunchedEffect blocks or in coroutines launched from click and refresh handlers,
 * often through continuation objects whose run() does the work.
 */
package unnamed

import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CardDefaults
import android.app.Activity
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.drabevia.sdk.mduisdk.ad.AdData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws the whole tasks page from state that TasksScreen owns, in this order: a header with
 * available points, then the sign-in card, the daily-task card and, when ads exist, the ad-task
 * card. TasksScreen passes these arguments by position. So onTaskAction is its onBack, which
 * TabsShell wires to opening the Shop tab. selectedTabState is its lastAdTime state, and adStatus
 * is the state that controls its bottom sheet. Until latestState has a value, a blank placeholder
 * card takes the place of all three cards.
 */
@Composable
fun TasksScreenContent(
    eventSink: EventSink,
    latestSummary: State<PointsSummary?>,
    latestState: State<PointsState?>,
    actionScope: CoroutineScope,
    context: Context,
    signInLoading: MutableState<Boolean>,
    adList: MutableState<List<AdData>>,
    watchAdState: MutableState<Boolean>,
    onTaskAction: () -> Unit,
    selectedTabState: MutableState<String>,
    adStatus: MutableState<AdData?>,
    scope: BoxScope,
) {
    // The whole page scrolls as one column. The header's 54dp bottom padding, together with the
    // -42dp vertical offset on the cards below, makes the first card overlap the bottom of the
    // coloured header.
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
                // Despite its name, dispatchRefresh navigates to Destination.Ledger, so this row
                // opens the points ledger screen.
                Row(
                    modifier = Modifier.clickable { dispatchRefresh(eventSink) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("积分明细", color = Color.White, fontSize = 13.sp)
                    Ic(ChevronRightIcon, Color.White, 15)
                }
            }
            val points = getPointsSummary(latestSummary)
            // "%,d" adds grouping separators for the default locale, so 12345 shows as "12,345"
            // with an English-style locale. While the summary is still null, a dash is shown.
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
        // The placeholder uses the same horizontal padding, -42dp offset and 16dp corners as the
        // loaded cards, with a fixed 120dp height, so the page keeps roughly its shape while
        // loading.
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
                        // Button text is chosen in this order. Already signed in today wins. Next,
                        // an active ad quota means signing in by watching a video. Otherwise the
                        // text shows today's reward, e.g. slot 2 with rewards [5, 5, 10, …] gives
                        // "签到 +10". signIn.slot must be a valid index into rewards.
                        val videoQuota = pointsState.activeAd
                        val label = if (signIn.done) "今日已签" else if (videoQuota != null) "看视频签到" else "签到 +${signIn.rewards[signIn.slot]}"
                        // While signInLoading is true, the pill shows "…" and ignores taps, so one
                        // sign-in cannot start twice. Once signIn.done is set, the pill is
                        // inactive for the rest of the day.
                        SolidPill(label, {
                            onSignInClick(actionScope, videoQuota, context, eventSink, signIn, signInLoading, adList)
                        }, active = !signIn.done, collapsed = readFlag(signInLoading))
                    }
                    // Seven-day sign-in strip
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One cell per reward entry. Index 6, the seventh cell, gets its own
                        // background as long as it is not done.
                        signIn.rewards.forEachIndexed { index, reward ->
                            val day = index + 1
                            // Cells before the current slot count as done. The current slot counts
                            // only after today's sign-in. Example: slot 3 and not signed in marks
                            // indices 0–2 done; after signing in, index 3 is done too.
                            val done = index < signIn.slot || (index == signIn.slot && signIn.done)
                            val dayColor = if (done) {
                                ThemeColors.doneDayBackground()
                            } else if (index == 6) {
                                ThemeColors.bonusDayBackground()
                            } else {
                                ThemeColors.dayBackground()
                            }
                            // Only the current slot gets the 1.5dp accent border. Its label below
                            // reads "今天" instead of "第N天".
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
                                        Ic(CheckIcon, ThemeColors.accent(), 14)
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

                // Tasks already claimed are dropped. The rest keep the order of pointsState.tasks.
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
                    // When an ad quota exists, the video row is emitted inside this branch while
                    // the branch's value is still the same task list. That is why the video row
                    // always appears above the invite row.
                    val items = if (videoQuota == null) {
                        notClaimedTasks
                    } else {
                        // The quota counts as reached once watchedCount is at least requiredCount,
                        // e.g. 3/3 or 4/3. The watch button then shows "已看完" and stops responding.
                        val quotaReached = videoQuota.watchedCount >= videoQuota.requiredCount
                        TaskRow(
                            {
                                Ic(createIcon("M15 10l4.5-2.6v9.2L15 14m-8 3V7h8v10z"), Color.White, 15)
                            },
                            "看视频得积分",
                            "看完一段广告视频，按收益发积分",
                            "${videoQuota.watchedCount}/${videoQuota.requiredCount}",
                            ThemeColors.secondaryText(),
                            bottomContent = { progressBar(videoQuota) },
                            showDivider = false,
                            trailingContent = { WatchAdButton(quotaReached, context, actionScope, latestSummary, videoQuota, eventSink, watchAdState, adList) },
                        )
                        notClaimedTasks
                    }
                    // The invite row only draws a divider above itself when the video row sits
                    // above it. Otherwise it is the card's first row.
                    TaskRow(
                        {
                            Ic(createIcon("M16 7a4 4 0 11-8 0 4 4 0 018 0zM12 14a7 7 0 00-7 7h14a7 7 0 00-7-7z"), Color.White, 15)
                        },
                        "邀请好友",
                        "好友注册得积分，再分好友积分",
                        "+${pointsState.inviteReward}/人",
                        ThemeColors.accent(),
                        showDivider = pointsState.activeAd != null,
                        trailingContent = { InviteButton(eventSink) },
                        onClick = { onInviteClicked(eventSink) },
                    )
                    // Each unclaimed task gets a row whose button, from TaskActionButton, depends
                    // on task.type.
                    for (task in items) {
                        TaskRow(
                            {
                                Ic(createIcon("M12 6v6h4m6 0a10 10 0 11-20 0 10 10 0 0120 0z"), Color.White, 15)
                            },
                            title = task.title,
                            subtitle = "新手任务，只能领一次",
                            trailingText = "+${task.reward}",
                            trailingColor = ThemeColors.accent(),
                            showDivider = true,
                            trailingContent = { TaskActionButton(task, eventSink, onTaskAction) },
                        )
                    }
                }

                // The ad-task card is only drawn when at least one ad has been loaded into adList.
                val ads = toStateList(adList)
                if (ads.isNotEmpty()) {
                    // Tab names come from each ad's non-blank taskTab. distinct() keeps the first
                    // occurrence order, so ads tagged "A", "", null, "A", "B" give tabs ["推荐",
                    // "A", "B"].
                    val adTabs = ads.mapNotNull { data ->
                        data.taskTab?.takeIf { it.isNotBlank() }
                    }
                    val tabs = listOf("推荐") + adTabs.distinct()
                    // A stored selection no longer in tabs falls back to "推荐". This includes the
                    // empty initial value from TasksScreen and a tab that vanished after a reload.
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
                            Text("共 ${toStateList(adList).size} 个", color = ThemeColors.secondaryText(), fontSize = 12.sp)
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
                                    // Tapping a tab stores its name in selectedTabState through
                                    // selectMonth. The selected text becomes semibold and gets the
                                    // accent underline.
                                    Column(
                                        modifier = Modifier.clickable { selectMonth(tab, selectedTabState) },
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
                        // "推荐" shows every ad. Any other tab shows only ads whose taskTab equals
                        // it exactly.
                        val visibleAds = toStateList(adList).filter { selectedTab == "推荐" || it.taskTab == selectedTab }
                        // Every row but the first gets a divider, and the first gets one too when
                        // the tab bar is shown above it. Tapping the row opens the task sheet only
                        // for unfinished ads. The trailing button always sets adStatus, but it is
                        // disabled for finished ads.
                        visibleAds.forEachIndexed { index, data ->
                            TaskRow(
                                { AdSection(data) },
                                data.name ?: "",
                                data.getAdTitle(),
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

private fun setEndReached(endReached: MutableState<Boolean>, value: Boolean) {
    endReached.value = value
}

/**
 * Loads one page of ledger entries for the current filter. A refresh replaces the list; otherwise
 * the page is appended. The result also sets the end-of-list flag. LedgerScreen calls this with
 * refresh=true on each filter change, and LoadingIndicator's continuation receives the same state
 * objects.
 */
suspend fun startAction(
    items: SnapshotStateList<LedgerEntry>,
    viewModel: MainViewModel,
    loading: MutableState<Boolean>,
    users: MutableState<UiState>,
    endReached: MutableState<Boolean>,
    refresh: Boolean
) {
    setLoading(loading, true)
    try {
        // A refresh sends no cursor so the fetch starts from the top; otherwise the last entry shown is
        // the cursor. An empty list also yields a null cursor, so the first load behaves like a refresh.
        val entries = PointsRepository.fetchLedger(toUiState(users), if (refresh) null else items.lastOrNull()?.let { entry -> entry.id })
        // The list is cleared only after the fetch succeeded, so a failed refresh leaves the
        // previous entries on screen.
        if (refresh) items.clear()
        items.addAll(entries)
        // a page shorter than 30 entries means there is nothing more to load
        setEndReached(endReached, entries.size < 30)
    } catch (e: ApiException) {
        // Only ApiException is turned into an error message here. Any other exception still
        // propagates to the calling coroutine after the finally block runs.
        viewModel.showError(e.message)
    } finally {
        // Runs after success, a caught ApiException or cancellation, so the loading flag is always reset.
        setLoading(loading, false)
    }
}

/**
 * Lays out the personal page as a scrolling column: a user header, then three cards for the points
 * summary, rebate order shortcuts and MePointsSection, with 8dp spacers between them.
 */
@Composable
private fun MeScreenBody(
    viewModel: MainViewModel, appState: State<PointsSummary?>, user: BindingInfo?, pendingCount: Int, content: BoxScope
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
            Box(
                modifier = Modifier.size(48.dp).clip(RoundedCornerShape(50)).background(Color(0xFFE4E5E8)),
                contentAlignment = Alignment.Center
            ) {
                Ic(personIcon, Color(0xFF77736E))
            }
            Column(modifier = Modifier.padding(start = 12.dp)) {
                Text(
                    text = user?.displayName ?: "",
                    color = AppColors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // 未绑定手机号提示
                val info = user
                // The hint only appears once a user is loaded and the phone is not bound. Tapping
                // it goes through onRedeemClicked, which sends Destination.BindPhone.
                if (info != null && !info.phoneBound) {
                    Row(
                        modifier = Modifier.clickable { onRedeemClicked(viewModel) }.padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text(text = "\u672a\u7ed1\u5b9a\u624b\u673a\u53f7", color = AppColors.textSecondary, fontSize = 13.sp)
                        Ic(ChevronRightIcon, AppColors.textSecondary, 14)
                    }
                }
            }
        }

        Card(content = { PointsRow(appState, viewModel) })
        Spacer(Modifier.height(8.dp))

        Card(content = { RecordsContent(viewModel, pendingCount) })
        Spacer(Modifier.height(8.dp))

        Card(content = { MePointsSection(viewModel) })
    }
}

/**
 * A settings-style row whose optional divider is drawn above it. Both the click handling and the
 * trailing chevron are added only when onClick is non-null, so a null onClick gives a static row.
 */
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
                Ic(ChevronRightIcon, AppColors.textSecondary(), 16)
            }
        }
    }
}

/**
 * A 150dp track with a fill whose width fraction is watchedCount / requiredCount. For example, 2
 * of 5 fills 0.4 of the track, which is 60dp.
 */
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
        Box(
            modifier = Modifier
                // A goal below 1 is treated as 1 to avoid dividing by zero
                .fillMaxWidth(task.watchedCount.toFloat() / task.requiredCount.coerceAtLeast(1))
                .height(4.dp)
                .background(AppColors2.accentColor())
        )
    }
}

/**
 * Personal page container. The pending order count starts from CpsApi.getPendingOrderCount(), or 0
 * when that is null, computed once per composition. The LaunchedEffect keyed on refreshTrigger
 * runs on first composition and again after every pull.
 */
@Composable
fun MeScreen(viewModel: LedgerViewModel) {
    val watchPoints = PointsRepository.pointsFlow.collectAsState(null)
    val user by AuthRepository.userFlow.collectAsState(null)
    var pendingOrderCount by remember { mutableStateOf(CpsApi.getPendingOrderCount() ?: 0) }
    var refreshTrigger by remember { mutableIntStateOf(0) }
    var isRefreshing by remember { mutableStateOf(false) }
    // Reload points, user and pending orders whenever a refresh is requested
    LaunchedEffect(refreshTrigger) {
        try {
            // The three calls run in sequence. If one throws ApiException, the calls after it are
            // skipped for this round.
            PointsRepository.fetchPoints()
            AuthRepository.fetchUser()
            pendingOrderCount = CpsApi.fetchPendingOrderCount()
        } catch (e: ApiException) {
            // Only report the error when no user is loaded or the user asked for the refresh
            if (AuthRepository.userFlow.value == null || isRefreshing) {
                viewModel.showMessage(e.message)
            }
        } finally {
            // Reset in finally, so the indicator also stops after a failure or when a new trigger
            // cancels this run.
            isRefreshing = false
        }
    }
    // The indicator also shows while no user is loaded, so the first load looks like a refresh in
    // progress.
    RootPullRefresh(
        isRefreshing || user == null,
        {
            isRefreshing = true
            // Changing the key cancels any running LaunchedEffect block and starts a new one.
            refreshTrigger++
        },
        Modifier.fillMaxSize()
    ) {
        MeScreenBody(
            viewModel,
            watchPoints,
            user,
            pendingOrderCount,
            this@RootPullRefresh
        )
    }
}

/** 「我的」页的三项积分概览数字行。 */
@Composable
private fun PointsRow(state: State<PointsSummary?>, sink: EventSink) {
    // Shows available, on-the-way and expiring-within-30-days points, each formatted with "%,d" or
    // as a dash when the summary is null. Only the on-the-way column is clickable, and it sends
    // Destination.RebateOrders().
    val s = state.value
    Row(
        modifier = Modifier.padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        listOf("可用积分" to s?.available, "在路上" to s?.onTheWay, "30 天内过期" to s?.expiringIn30Days)
            .forEach { (label, value) ->
                val clickable =
                    if (label == "在路上") Modifier.clickable { sink.send(Destination.RebateOrders()) } else Modifier
                Column(
                    modifier = Modifier.weight(1f).then(clickable),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = if (value != null) "%,d".format(value) else "—",
                        color = AppColors.emphasisColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(label, color = AppColors.labelColor, fontSize = 11.sp)
                }
            }
    }
}

/** 任务的操作按钮（文案随 type 变化）。 */
@Composable
private fun TaskActionButton(task: TaskItem, sink: EventSink, onClickAd: () -> Unit) {
    // The label and the action both depend on task.type. "first_redeem" calls onClickAd, which
    // TasksScreen wires to opening the Shop tab. "first_rebate" shows "去完成" and calls
    // sink.sendRebate(). Any other type also shows "去完成", but its click matches no branch and does
    // nothing.
    val label =
        when (task.type) {
            "bind_phone" -> "去绑定"
            "first_redeem" -> "去兑换"
            else -> "去完成"
        }
    SolidPill(
        text = label,
        onClick = {
            when (task.type) {
                "bind_phone" -> sink.send(Destination.BindPhone)
                "first_redeem" -> onClickAd()
                "first_rebate" -> sink.sendRebate()
            }
        },
        modifier = Modifier.width(66.dp),
    )
}

/** 去邀请按钮。 */
@Composable
private fun InviteButton(sink: EventSink) {
    SolidPill(
        text = "去邀请",
        onClick = { sink.send(Destination.Invite) },
        modifier = Modifier.width(66.dp),
    )
}

/** 看广告按钮。 */
@Composable
private fun WatchAdButton(
    done: Boolean,
    context: Context,
    scope: CoroutineScope,
    rewardState: State<PointsSummary?>,
    vm: TaskViewModel,
    sink: EventSink,
    busy: MutableState<Boolean>,
    watched: MutableState<List<AdData>>,
) {
    // The button stops responding once done is true or while busy is true. While busy, it shows
    // "…".
    SolidPill(
        text = if (done) "已看完" else "去观看",
        onClick = { launchActivityAction(context, scope, vm, sink, busy, rewardState, watched) },
        modifier = Modifier.width(66.dp),
        active = !done,
        collapsed = readFlag(busy),
    )
}

internal fun getPointsSummary(state: State<PointsSummary?>): PointsSummary? {
    return state.value
}

private fun setFlagState(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

/**
 * Sets the flag to true, then adds exactly one to the counter's current value.
 */
private fun markWatchedAndIncrement(flag: MutableState<Boolean>, counter: MutableIntState) {
    setFlagState(flag, true)
    writeMutableInt(counter, readMutableInt(counter) + 1)
}

private fun getTaskState(state: State<BindingInfo?>): BindingInfo? {
    return state.value
}

private fun selectMonth(text: String, state: MutableState<String>) {
    setMonthText(state, text)
}

private fun onInviteClicked(eventSink: EventSink) {
    eventSink.send(Destination.Invite)
}

private fun onRedeemClicked(eventSink: EventSink) {
    eventSink.send(Destination.BindPhone)
}

/** 取不到 Activity 宿主时不处理；否则在 scope 中领取广告奖励。 */
private fun launchActivityAction(
    context: Context,
    scope: CoroutineScope,
    vm: TaskViewModel,
    sink: EventSink,
    busy: MutableState<Boolean>,
    rewardState: State<PointsSummary?>,
    watched: MutableState<List<AdData>>,
) {
    // Without an Activity host, nothing is launched and busy is not touched. Otherwise claiming
    // the reward runs in the passed scope, which on the tasks page is TasksScreen's remembered
    // scope.
    val activity = context as? Activity ?: return
    scope.launch {
        claimAdReward(activity, vm, sink, busy, rewardState, context, watched)
    }
}

@Composable
fun RecordsContent(sink: EventSink, count: Int) {
    Column(
        modifier = Modifier.padding(start = 4.dp, top = 12.dp, end = 4.dp, bottom = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(start = 12.dp, top = 0.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text("返利订单", modifier = Modifier.weight(1f), color = AppColors.palette.primary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Btn(
                text = "全部",
                onClick = { showAllOrders(sink) },
                style = ButtonStyle.Text,
                height = 28.dp,
            )
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            (getStatusLabels() + ("records" to "兑换记录")).forEach { (tab, label) ->
                val icon: ImageVector = when (tab) {
                    "pending" -> ClockIcon
                    "settled" -> CheckIcon
                    "refunded" -> RefundIcon
                    else -> ArchiveIcon
                }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { selectTab(sink, tab) }
                        .padding(horizontal = 0.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Ic(icon, AppColors.palette.primary(), 20)
                        Text(label, color = AppColors.palette.primary(), fontSize = 12.sp)
                    }
                    // The badge is offset up and to the right so it overlaps the icon's corner. A
                    // count of 0 shows no badge.
                    if (tab == "pending" && count > 0) {
                        Text(
                            text = if (count > 99) "99+" else count.toString(),
                            modifier = Modifier.offset(x = 14.dp, y = (-6).dp).background(AppColors.palette.accent(), RoundedCornerShape(50)).defaultMinSize(minWidth = 16.dp).padding(horizontal = 4.dp),
                            color = Color.White,
                            fontSize = 10.sp,
                            lineHeight = 16.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

private fun selectTab(sink: EventSink, tab: String) {
    // The "records" key becomes MarketEvent.Records. Every status key is sent as TabSelected with
    // that key.
    sink.send(if (tab == "records") MarketEvent.Records else MarketEvent.TabSelected(tab))
}

private fun showAllOrders(sink: EventSink) {
    sink.send(MarketEvent.TabSelected())
}

@Composable
private fun AdSection(data: AdData) {
    WallIcon(data)
}

@Composable
private fun DurationLabel(data: AdData) {
    // Shown only for a positive duration, so 0 or a negative value hides the badge.
    if (data.duration > 0) {
        Text(
            "体验 ${data.duration} 秒",
            modifier = Modifier.padding(top = 5.dp).clip(RoundedCornerShape(6.dp)).background(ThemeColors.colors.badgeColor()).padding(horizontal = 7.dp, vertical = 1.dp),
            color = ThemeColors.colors.labelColor(),
            fontSize = 12.sp,
        )
    }
}

@Composable
private fun FinishStatusButton(data: AdData, state: MutableState<AdData?>) {
    // ifFinish == 1 counts as finished and makes the pill inactive. Any other value, including 0,
    // shows "去完成" and opens the task sheet through adStatus.
    val text = if (data.ifFinish == 1) "已完成" else "去完成"
    SolidPill(text, { updateAdStateFromTask(data, state) }, modifier = Modifier.width(66.dp), active = data.ifFinish != 1)
}

@Composable
private fun SettingsContent(viewModel: LedgerViewModel, state: State<BindingInfo?>) {
    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        val user = state.value
        // An unbound phone gives a clickable "未绑定" row that navigates to BindPhone. Otherwise the
        // row is static and shows the phone, or an empty string when the user or the phone is
        // null.
        if (user != null && !user.phoneBound) {
            LinkRow("手机号", "未绑定", AppColors.textSecondary, false, onClick = {
                viewModel.navigate(Destination.BindPhone)
            })
        } else {
            LinkRow("手机号", state.value?.phone.orEmpty(), divider = false, onClick = null)
        }
        LinkRow("关于划算吧", "v0.1.0", onClick = null)
    }
}

// Asks for confirmation before signing out.
private fun confirmLogout(viewModel: LedgerViewModel, scope: CoroutineScope) {
    // Both dialog buttons dismiss first. "退出" then runs signOut in the given scope, which in
    // SettingsScreen is a remembered scope tied to that screen.
    viewModel.showDialog(
        "退出登录？",
        listOf(
            DialogAction("取消", onClick = { viewModel.dismissDialog() }),
            DialogAction("退出", true) {
                viewModel.dismissDialog()
                scope.launch { signOut() }
            }
        )
    )
}

@Composable
internal fun SoftIcon(icon: ImageVector) {
    Box(
        Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors2.surface),
        contentAlignment = Alignment.Center
    ) {
        Ic(icon, AppColors2.textPrimary, 22)
    }
}

@Composable
internal fun WallIcon(ad: AdData) {
    Box(
        Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(AppColors2.surface),
        contentAlignment = Alignment.Center
    ) {
        // First letter of the name shows until the logo covers it.
        Text(ad.name.orEmpty().take(1), color = AppColors2.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The logo is drawn at the same 44dp size, last, so it sits on top of the letter. A null
        // or empty logo leaves only the letter visible.
        if (!ad.logo.isNullOrEmpty()) rebatePhoto(ad.logo, Modifier.size(44.dp))
    }
}

@Composable
private fun SolidPill(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, active: Boolean = true, collapsed: Boolean = false) {
    Box(
        modifier.height(28.dp).clip(RoundedCornerShape(50)).background(if (active) PageBackgroundColor else AppColors2.accent)
            .clickable(enabled = active && !collapsed, onClick = onClick).padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(if (collapsed) "…" else text, color = if (active) Color.White else AppColors2.onAccent, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
    }
}

// Checklist icon shown on the Tasks tab.
val TasksIcon: ImageVector = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")

// Play triangle icon.
val PlayIcon: ImageVector = createIcon("M8 5.5v13l10.5-6.5z")

/**
 * When enabled is false, the content is placed in a plain Box with no pull gesture. Otherwise
 * PullToRefreshBox and its custom top-centred indicator share one remembered state, so the
 * indicator follows the drag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RootPullRefresh(refreshing: Boolean, onRefresh: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: @Composable BoxScope.() -> Unit) {
    if (!enabled) {
        Box(modifier, contentAlignment = Alignment.TopStart) { content() }
        return
    }
    val refreshState = rememberPullToRefreshState()
    PullToRefreshBox(refreshing, onRefresh, modifier, refreshState, indicator = {
        PullToRefreshDefaults.Indicator(refreshState, refreshing, Modifier.align(Alignment.TopCenter), containerColor = AppColors2.surface(), color = AppColors2.accent())
    }, content = content)
}

@Composable
fun TabsShell(viewModel: LedgerViewModel, activeTab: MainTab, onSelectTab: (MainTab) -> Unit) {
    // Holds saved state for each tab across tab switches. Only the active tab is composed inside
    // the weighted Box above the bottom bar.
    val stateHolder = rememberSaveableStateHolder()
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        Box(Modifier.weight(1f)) {
            // Each tab keeps its own saved state, keyed by the tab name.
            stateHolder.SaveableStateProvider(activeTab.name) {
                when (activeTab) {
                    MainTab.Home -> MarketChannelScreen(viewModel, "")
                    // This onBack is what TasksScreenContent receives as onTaskAction, so the
                    // "first_redeem" task and this callback both select the Shop tab.
                    MainTab.Tasks -> TasksScreen(viewModel, onBack = { onSelectTab(MainTab.Shop) })
                    MainTab.Shop -> ShopTab(viewModel)
                    MainTab.Me   -> MeScreen(viewModel)
                }
            }
        }
        HorizontalDivider(thickness = 0.5.dp, color = AppColors.divider)
        Row(Modifier.fillMaxWidth().background(AppColors2.surface()).height(58.dp)) {
            val tabs = listOf(
                Triple(MainTab.Home, "首页", "home"),
                Triple(MainTab.Tasks, "任务", "tasks"),
                Triple(MainTab.Shop, "兑换", "gift"),
                Triple(MainTab.Me, "我的", "user"),
            )
            for ((tab, label, iconName) in tabs) {
                val tint = if (activeTab == tab) AppColors2.accent() else AppColors2.muted()
                Column(
                    Modifier.weight(1f).fillMaxSize().clickable { onSelectTab(tab) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The Tasks tab uses the TasksIcon vector defined in this file. The other tabs
                    // look up their icon by name through NamedIcon. The active tab's icon and
                    // label get the accent tint.
                    if (tab == MainTab.Tasks) {
                        Ic(TasksIcon, tint, 23)
                    } else {
                        NamedIcon(iconName, 23, tint)
                    }
                    Text(label, color = tint, fontSize = 11.sp)
                }
            }
        }
    }
}

val GiftIcon: ImageVector = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")

val BackIcon: ImageVector = createIcon("M15 5l-7 7 7 7")

/** 任务页面 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(vm: LedgerViewModel, onBack: () -> Unit, ) {
    // Owns all tasks-page state and hands it to TasksScreenContent. It loads tasks and ads once on
    // entry and runs TaskRewardContinuation on every ON_RESUME. Pull-to-refresh runs
    // ToggleLoadingContinuation through launchLoadData. A bottom sheet appears whenever the ad
    // state holds an ad.
    val tasksScope = rememberCoroutineScope()

    val repo = PointsRepository
    val dailyCheckinData = repo.checkinFlow.collectAsState()
    val totalPoints = repo.pointsFlow.collectAsState()
    val todayChecked = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }

    val isRefreshing = remember { mutableStateOf(false) }
    val taskAdData = remember { mutableStateOf<List<AdData>>(emptyList()) }
    val lastAdTime = remember { mutableStateOf("") }

    val ad = remember { mutableStateOf<AdData?>(null) }

    val context = LocalContext.current

    LaunchedEffect(Unit) { loadTasks(vm, context, taskAdData) }
    // Fires each time the lifecycle reaches ON_RESUME, so the work runs again every time the
    // screen comes back to the foreground while it is composed.
    LifecycleEventEffect(event = Lifecycle.Event.ON_RESUME) { launchAdAction(tasksScope, context, vm, taskAdData) }

    RootPullRefresh(
        refreshing = isRefreshing.value,
        onRefresh = { launchLoadData(tasksScope, isRefreshing, vm, context, taskAdData) },
        modifier = Modifier.fillMaxSize().background(AppColors.bg),
    ) {
        TasksScreenContent(
            vm, totalPoints, dailyCheckinData, tasksScope, context,
            todayChecked, taskAdData, isProcessing, onBack, lastAdTime, ad, this)
    }

    // The sheet is shown while ad holds a value, which is set by tapping an unfinished ad row or
    // an ad's button. Dismissing it sets the state back to null.
    getAdData(ad)?.let {
        ModalBottomSheet(
            onDismissRequest = { clearAdState(ad) },
            containerColor = AppColors.card,
        ) {
            TaskItem(it, context, ad)
        }
    }
}

val IconChecklist: ImageVector = createIcon("M9 6h11M9 12h11M9 18h11M4 6l1 1 2-2M4 12l1 1 2-2M4 18l1 1 2-2")
val IconGift: ImageVector = createIcon("M4 9h16v11H4zM3 5h18v4H3zM12 5v15")
val IconBack: ImageVector = createIcon("M15 5l-7 7 7 7")
val IconClock: ImageVector = createIcon("M12 21a9 9 0 1 0 0-18 9 9 0 0 0 0 18zM12 7v5l3 2")
val IconClose: ImageVector = createIcon("M6 6l12 12M18 6L6 18")
val IconPlay: ImageVector = createIcon("M8 5.5v13l10.5-6.5z")

/**
 * Points ledger with three filter tabs. Entries are grouped into month sections, and more pages
 * load while the footer item is visible. list, loading and endOfList are shared with startAction
 * and LoadingIndicator, which update them.
 */
@Composable
fun LedgerScreen(vm: LedgerViewModel) {
    val scope = rememberCoroutineScope()

    val filter = remember { mutableStateOf<UiState>(UiState.All) }
    val list = remember { mutableStateListOf<LedgerEntry>() }
    val loading = remember { mutableStateOf(true) }
    val endOfList = remember { mutableStateOf(false) }

    val currentFilter = filter.value
    // Keyed on the filter, so picking another tab cancels any running load and refetches from the
    // top.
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
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .size(width = 20.dp, height = 2.dp)
                            .background(if (on) c.accent else Color.Transparent),
                    )
                }
            }
        }

        // The empty message only appears after loading has finished with no entries. During the
        // first load, the else branch shows an empty list with only the footer item.
        if (!loading.value && list.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("还没有积分记录", color = c.textSecondary, fontSize = 14.sp)
            }
        } else {
            // Entries grouped by month (first seven characters of the date), in list order
            val mapByM = LinkedHashMap<String, MutableList<LedgerEntry>>()
            list.forEach { e ->
                val k = e.date.take(7)
                val arr = mapByM.getOrPut(k) { mutableListOf() }
                arr.add(e)
            }

            LazyColumn(contentPadding = PaddingValues(12.dp)) {
                for ((key, value) in mapByM) {
                    // The "m" and "c" prefixes give a month's header item and card item distinct
                    // keys, since each key in a LazyColumn has to be unique.
                    item(key = "m$key") { MonthHeader(key) }
                    item(key = "c$key") { LedgerItems(value) }
                }
                // The footer item stays only until a short page sets endOfList. Composing it is
                // what triggers the next page load.
                if (!endOfList.value) {
                    item(key = "more") { LoadingIndicator(list, vm, loading, filter, endOfList) }
                }
            }
        }
    }
}

fun <T> MutableState<List<T>>.setRecords(value: List<T>) { this.value = value }

private fun setUiState(state: MutableState<UiState>, value: UiState) { state.value = value }

private fun setMonthText(state: MutableState<String>, value: String) { state.value = value }

private fun getMonthText(state: MutableState<String>): String = state.value

// 月份键形如 "yyyy-MM"，显示为 "yyyy 年 M 月"
@Composable
internal fun MonthHeader(key: String, modifier: Modifier = Modifier) {
    // Year is the first four characters. drop(5) leaves the month, and trimStart('0') turns "07"
    // into "7" while "10" stays "10".
    val labelText = "${key.take(4)} 年 ${key.drop(5).trimStart('0')} 月"
    Text(
        text = labelText,
        color = AppColors.mutedColor(),
        fontSize = 13.sp,
        modifier = modifier.padding(start = 4.dp, top = 8.dp, bottom = 6.dp)
    )
}

@Composable
internal fun LoadingIndicator(
    records: SnapshotStateList<LedgerEntry>, viewModel: LedgerViewModel,
    loading: MutableState<Boolean>,
    filter: MutableState<UiState>,
    endOfList: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    // Shown at the end of the list: loads the next page whenever the list has grown.
    LaunchedEffect(records.size) {
        RefreshIfNeededContinuation(loading, records, viewModel, filter, endOfList).run()
    }
    Box(
        modifier = modifier.fillMaxWidth().padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text = "加载中", fontSize = 12.sp, color = AppColors.mutedColor())
    }
}

// 优先用非空白的描述，否则用名称
internal fun AdData.getAdTitle(): String = description?.takeIf { it.isNotBlank() } ?: name ?: ""

internal fun getAdData(state: MutableState<AdData?>): AdData? = state.value

internal fun setAdData(state: MutableState<AdData?>, value: AdData?) { state.value = value }

private fun setLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun isLoading(state: MutableState<Boolean>): Boolean = state.value

@Composable
internal fun LedgerItems(items: List<LedgerEntry>, modifier: Modifier = Modifier) {
    Card(modifier = modifier) {
        LedgerRows(items = items)
    }
}

@Composable
private fun LedgerRows(items: List<LedgerEntry>) {
    Column {
        // Dividers go between rows only, never above the first. drop(5) removes the "yyyy-" prefix
        // from the date. Pending entries get a "在路上" suffix.
        items.forEachIndexed { idx, item ->
            if (idx > 0) HorizontalDivider(thickness = 0.5.dp, color = AppColors.dividerColor())
            Row(
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = item.title, color = AppColors.textColor(), fontSize = 14.sp)
                    val dateLabel = item.date.drop(5) + (if (item.status == "pending") " · 在路上" else "")
                    Text(text = dateLabel, color = AppColors.mutedColor(), fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                }
                // Only positive amounts get an explicit "+", since "%,d" already writes the minus
                // sign for negatives. So 1500 shows "+1,500", -200 shows "-200" and 0 shows "0" in
                // the positive-free colour.
                Text(
                    text = "${if (item.amount > 0) "+" else ""}${String.format("%,d", item.amount)}",
                    color = if (item.amount > 0) AppColors.positiveColor() else AppColors.textColor(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Builds a 24×24 vector from SVG path data as a stroke only, with no fill: black, 1.8 wide, with
 * round caps and joins.
 */
internal fun createIcon(path: String): ImageVector = ImageVector.Builder(
    defaultWidth = 24.dp, defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f
).addPath(
    pathData = PathParser().parsePathString(path).toNodes(),
    stroke = SolidColor(Color.Black),
    strokeLineWidth = 1.8f,
    strokeLineCap = StrokeCap.Round,
    strokeLineJoin = StrokeJoin.Round
).build()

internal fun getChevronRightIcon(): ImageVector = ChevronRightIcon

internal fun getMutedColor(): Color = PageBackgroundColor

/**
 * Backs pull-to-refresh on the tasks page. loading is the isRefreshing state that drives the
 * indicator.
 */
private fun launchLoadData(
    scope: CoroutineScope, loading: MutableState<Boolean>, viewModel: LedgerViewModel, context: Context, adList: MutableState<List<AdData>>
) {
    scope.launch {
        setLoading(loading, true)
        // Clearing the flag in finally keeps it from staying true when loading throws or the
        // coroutine is cancelled.
        try { ToggleLoadingContinuation(loading, viewModel, context, adList).run() }
        finally { setLoading(loading, false) }
    }
}

/**
 * Launched on every ON_RESUME of TasksScreen, in its remembered scope, so the work is cancelled if
 * the screen leaves composition.
 */
private fun launchAdAction(
    scope: CoroutineScope, context: Context, viewModel: LedgerViewModel, adList: MutableState<List<AdData>>
) {
    scope.launch {
        TaskRewardContinuation(context, viewModel, adList).run()
    }
}

/**
 * Fetches tasks and then points, reporting ApiException without stopping. The ad list is then
 * loaded for the check-in uid, which is an empty string when check-in data is null. When the ad
 * SDK is disabled, it returns early and adList keeps its previous value.
 */
suspend fun loadTasks(viewModel:LedgerViewModel, context:Context, adList:MutableState<List<AdData>>) {
    try {
        PointsRepository.fetchTasks()
        PointsRepository.fetchPoints()
    } catch (e: ApiException) {
        viewModel.showMessage(e.message)
    }
    val uid =
        PointsRepository.checkinFlow.value?.uid.orEmpty()
    if (!AdSdkHelper.instance.isEnabled) {
        return
    }
    val orderNo = uid
    val ads = AdSdkHelper.instance.fetchAdList(context, orderNo)
    // Unfinished ads first
    adList.setRecords(
        ads.sortedWith { a, b ->
            compareValues(a.ifFinish == 1, b.ifFinish == 1)
        }
    )
}

@Composable
private fun contentWrapper(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Material card that fills the width, with 12dp outer padding, 16dp corners, the card colour
    // and no elevation. Content is stacked in a Column.
    androidx.compose.material3.Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(12.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = AppColors.card),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Column { content() }
    }
}

@Composable
internal fun TopBar(title: String, onBack: (() -> Unit)?) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(AppColors.primary)
            .height(48.dp)
            .padding(horizontal = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Without a back handler, a 6dp spacer takes the button's place so the title keeps a small
        // left margin.
        if (onBack != null) Box(
            Modifier
                .size(36.dp)
                .clickable(onClick = onBack),
            Alignment.Center
        ) { Ic(ChevronLeftIcon, AppColors.text, 20) } else Spacer(
            Modifier.width(6.dp)
        )
        Text(title, color = AppColors.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun SettingRow(
    value: String,
    label: String
) {
    // Label on the left and value on the right, pushed apart by SpaceBetween, in a row at least
    // 50dp tall.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 50.dp)
            .padding(
                horizontal = 12.dp,
                vertical = 12.dp
            ), Arrangement.SpaceBetween, Alignment.CenterVertically
    ) {
        Text(
            label,
            color = AppColors.text,
            fontSize = 14.sp
        )
        Text(
            value,
            color = AppColors.subtext,
            fontSize = 14.sp
        )
    }
}

@Composable
fun AdCard(ad: AdData) {
    WallIcon(ad)
}

// 任务页的积分明细入口
private fun dispatchRefresh(sink: EventSink) = sink.navigate(Destination.Ledger)

private fun getPointsState(state: State<PointsState?>): PointsState? = state.value

internal fun toStateList(state: MutableState<List<AdData>>): List<AdData> = state.value

private fun readMutableInt(state: MutableIntState): Int = state.intValue

private fun writeMutableInt(state: MutableIntState, value: Int) { state.intValue = value }

// 签到：有视频额度时看视频签到，否则直接签到
private fun onSignInClick(
    scope: CoroutineScope, video: TaskViewModel?, context: Context, sink: EventSink, signIn: SignInState,
    loading: MutableState<Boolean>, adList: MutableState<List<AdData>>
) {
    // Runs in the passed scope, which is TasksScreen's remembered scope, so a sign-in still
    // running is cancelled when that screen leaves composition.
    scope.launch { CheckInContinuation(video, context, sink, signIn, loading, adList).run() }
}

private suspend fun claimAdReward(
    activity: Activity, vm: TaskViewModel, sink: EventSink, busy: MutableState<Boolean>, points: State<PointsSummary?>,
    context: Context, adList: MutableState<List<AdData>>
) = ClaimRewardContinuation(activity, vm, sink, busy, points, context, adList).run()

private suspend fun signOut() = WaitContinuation().run()

// 返利订单的状态标签，键与订单接口的 status 相同
internal fun getStatusLabels() = listOf("pending" to "在路上", "settled" to "已到账", "refunded" to "已失效")

// 点开未完成的广告任务时打开任务面板
private fun updateAdStateIfUnfinished(ad: AdData, state: MutableState<AdData?>) {
    // Finished ads (ifFinish == 1) do not open the sheet from a row tap. Any other value does.
    if (ad.ifFinish != 1) setAdData(state, ad)
}

private fun updateAdStateFromTask(ad: AdData, state: MutableState<AdData?>) = setAdData(state, ad)

private fun clearAdState(state: MutableState<AdData?>) = setAdData(state, null)

/**
 * Rules page: a top bar whose back arrow calls viewModel.back, over one card with the rules list.
 */
@Composable
fun RulesScreen(viewModel: LedgerViewModel) {
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        TopBar("积分规则", viewModel::back)
        Card(Modifier.padding(12.dp)) { MainScreenLambdas.lambdaItemList() }
    }
}

/**
 * Settings page: the phone and about rows read the user flow. The logout button asks for
 * confirmation, using this screen's remembered coroutine scope.
 */
@Composable
fun SettingsScreen(viewModel: LedgerViewModel) {
    val user = AuthRepository.userFlow.collectAsState()
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().background(AppColors.background)) {
        TopBar("设置", viewModel::back)
        Card(Modifier.padding(12.dp)) { SettingsContent(viewModel, user) }
        Btn("退出登录", { confirmLogout(viewModel, scope) }, Modifier.padding(horizontal = 12.dp).fillMaxWidth(), ButtonStyle.Secondary)
    }
}

private fun toUiState(state: MutableState<UiState>): UiState = state.value

typealias SignInState = CheckinState
