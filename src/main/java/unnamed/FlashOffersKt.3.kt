package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// List item that asks the user to pick a city or use the current location.
@Composable
fun LocationPickerItem(
    context: Context,
    coroutineScope: CoroutineScope,
    cityState: MutableState<Any?>,
    latState: MutableState<Any?>,
    lngState: MutableState<Any?>,
    preferences: SharedPreferences,
    eventSink: EventSink,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    fetchingState: MutableState<Boolean>,
    shopsState: MutableState<Any?>,
    lazyItemScope: LazyItemScope,
) {
    // The label changes while fetchingState is true, so the same button also shows that a location
    // lookup is in progress.
    val buttonLabel = if (getFlagValue(fetchingState)) "定位中" else "使用当前位置"
    // Only these keys rebuild the lambda. fetchingState and shopsState are not keys, so if only
    // they change, the lambda keeps the instances it captured when it was built.
    val onClick = remember(context, coroutineScope, cityState, latState, lngState, preferences, eventSink, launcher) {
        {
            val context2 = context
            val launcher2 = launcher
            val coroutineScope2 = coroutineScope
            val fetchingState2 = fetchingState
            val eventSink2 = eventSink
            val preferences2 = preferences
            val cityState2 = cityState
            val latState2 = latState
            val lngState2 = lngState
            val shopsState2 = shopsState
            openLocationFlow(
                context2,
                launcher2,
                coroutineScope2,
                fetchingState2,
                eventSink2,
                preferences2,
                cityState2,
                latState2,
                lngState2,
                shopsState2,
            )
        }
    }

    RebateMessage(
        title = "选择城市或定位后查看门店",
        buttonLabel = buttonLabel,
        onClick = onClick,
    )
}

/**
 * Passes every argument through unchanged, so the click lambda depends only on
 * requestLocationPermission's contract.
 */
fun openLocationFlow(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    coroutineScope: CoroutineScope,
    fetchingState: MutableState<Boolean>,
    eventSink: EventSink,
    preferences: SharedPreferences,
    cityState: MutableState<Any?>,
    latState: MutableState<Any?>,
    lngState: MutableState<Any?>,
    shopsState: MutableState<Any?>,
) {
    requestLocationPermission(
        context = context,
        launcher = launcher,
        coroutineScope = coroutineScope,
        fetchingState = fetchingState,
        eventSink = eventSink,
        preferences = preferences,
        cityState = cityState,
        latState = latState,
        lngState = lngState,
        shopsState = shopsState,
    )
}

fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

fun createInputState(): MutableState<String> {
    // Starts empty, so EmptyResultsMessage shows the nearby message until text is entered.
    return mutableStateOf("")
}

@Composable
fun OfferList(
    couponState: MutableState<Any?>,
    selectedState: MutableState<Any?>,
    lazyItemScope: LazyItemScope,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(15.dp))
            .background(ThemeColors.cardColor())
            .padding(horizontal = 13.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        getCouponList(couponState).forEachIndexed { index, offer ->
            // Divider between rows
            if (index > 0) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(ThemeColors.dividerColor()),
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { selectOffer(offer, selectedState) }
                    .padding(vertical = 13.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FlashLogo(
                    offer = offer,
                    size = 56,
                )
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Titles are capped at two lines and ellipsised, so long names keep the rows'
                    // layout stable.
                    Text(
                        text = offer.title,
                        color = ThemeColors.primaryTextColor(),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // An empty sales string skips the whole Text, so no 4dp top gap is left under
                    // the title.
                    if (offer.sales.isNotEmpty()) {
                        Text(
                            text = offer.sales,
                            modifier = Modifier.padding(top = 4.dp),
                            color = ThemeColors.secondaryTextColor(),
                            fontSize = 12.sp,
                        )
                    }
                }
                // The badge needs both a positive point count and a web link. Zero or negative
                // points hide it even when a link exists.
                if (offer.points > 0 && offer.hasWebLink) {
                    Text(
                        text = "预计返 ${offer.points} 积分",
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(ThemeColors.pointsBadgeColor())
                            .padding(horizontal = 5.dp, vertical = 2.dp),
                        color = ThemeColors.pointsTextColor(),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

fun getInputText(state: MutableState<String>): String {
    return state.value
}

fun selectOffer(offer: CpsApi.FlashStore, state: MutableState<Any?>) {
    setSelectedShop(state, offer)
}

fun setInputText(state: MutableState<String>, value: String) {
    state.value = value
}

@Composable
fun RetryButton(
    messageState: MutableState<String>,
    retryState: MutableIntState,
    lazyItemScope: LazyItemScope,
) {
    val retryTitle = readSubtitle(messageState)
    // No keys, so the lambda is built once and keeps incrementing the retryState from the first
    // composition.
    val onClick = remember { { incrementRetryCount(retryState) } }
    val buttonLabel = "重试"

    RebateMessage(
        title = retryTitle,
        buttonLabel = buttonLabel,
        onClick = onClick,
    )
}

fun rememberStatusState(): MutableState<String> {
    // Status starts as "normal" before any load changes it.
    return mutableStateOf("normal")
}

fun incrementRetryCount(state: MutableIntState) {
    // This reads and then writes, so it is not atomic. At Int.MAX_VALUE the sum wraps to
    // Int.MIN_VALUE.
    setIntState(state, getIntStateValue(state) + 1)
}

fun getStatus(state: MutableState<String>): String {
    return state.value
}

@Composable
fun EmptyResultsMessage(
    inputState: MutableState<String>,
    lazyItemScope: LazyItemScope,
) {
    // Empty input means nothing was searched, so the nearby message applies. Any text means a
    // search matched no shop.
    val emptyTitle = if (getInputText(inputState).isEmpty()) "附近暂无可推广的店铺" else "没有找到相关店铺"

    RebateMessage(
        title = emptyTitle,
    )
}

fun setStatus(state: MutableState<String>, value: String) {
    state.value = value
}
