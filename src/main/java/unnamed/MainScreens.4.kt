package unnamed

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 「我的」页的三项积分概览数字行。 */
@Composable
private fun PointsRow(state: State<PointsSummary?>, sink: EventSink) {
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
    val label =
        when (task.type) {
            "bind_phone" -> "去绑定"
            "first_redeem" -> "去兑换"
            else -> "去完成"
        }
    // Types other than the three listed show 去完成, and clicking does nothing. first_rebate also
    // shows 去完成, because the label check does not list it.
    solidPill(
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
    solidPill(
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
    rewardState: State<Boolean>,
    vm: TaskViewModel,
    sink: EventSink,
    busy: MutableState<Boolean>,
    watched: MutableState<Boolean>,
) {
    solidPill(
        text = if (done) "已看完" else "去观看",
        onClick = { launchActivityAction(context, scope, vm, sink, busy, rewardState, watched) },
        modifier = Modifier.width(66.dp),
        enabled = !done,
        selected = readFlag2(busy),
    )
}

private fun getPointsSummary(state: State<PointsSummary?>): PointsSummary? {
    return state.value
}

private fun setFlagState(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

private fun markWatchedAndIncrement(flag: MutableState<Boolean>, counter: MutableIntState) {
    setFlagState(flag, true)
    // Sets the flag first, then adds one to the counter, for example 2 becomes 3. This is a
    // separate read and write, not an atomic increment.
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
    rewardState: State<Boolean>,
    watched: MutableState<Boolean>,
) {
    // If the context is not itself an Activity, the click is silently ignored and busy is left
    // unchanged.
    val activity = context as? Activity ?: return
    scope.launch {
        claimAdReward(activity, vm, sink, busy, rewardState, context, watched)
    }
}
