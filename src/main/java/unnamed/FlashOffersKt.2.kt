package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * The first value of each pair is the key held in the sort state and matched against it. The
 * second value is the label shown.
 */
private val sortOptions = listOf(
    "normal" to "推荐",
    "distance" to "距离最近",
    "monthlySale" to "销量最高",
    "couponAmount" to "红包优惠",
)

@Composable
private fun LazyItemScope.OfferCards(list: List<CpsApi.FlashActivity>, eventSink: EventSink, scope: CoroutineScope, context: Context, loading: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .padding(top = 10.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the first activity becomes a card. An empty list leaves the scrolling row with no
        // children.
        list.take(1).forEach { activity ->
            Column(
                modifier = Modifier
                    .width(138.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(ThemeColors.cardBackground())
                    .clickable { onOfferClick(activity, eventSink, scope, loading, context) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // With no picture, the card starts directly with the title.
                if (activity.picture.isNotEmpty()) {
                    rebatePhoto(activity.picture, Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.3333334f))
                }
                // Drop full-width parenthesised notes from the title
                val title = activity.title.replace(Regex("（.*?）"), "")
                Text(text = title, color = ThemeColors.titleColor(), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    modifier = Modifier.padding(start = 10.dp, top = 8.dp, end = 10.dp))
                Text(text = activity.description, color = ThemeColors.secondaryColor(), fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    modifier = Modifier.padding(start = 10.dp, top = 2.dp, end = 10.dp, bottom = 10.dp))
            }
        }
    }
}

private fun getFlag(state: MutableState<Boolean>): Boolean = state.value

private fun onOfferClick(activity: CpsApi.FlashActivity, eventSink: EventSink, scope: CoroutineScope, loading: MutableState<Boolean>, context: Context) {
    // App-only activities only show a message; the claim and the loading flag are never touched
    // for them.
    if (activity.appOnly) {
        eventSink.showMessage("请在淘宝闪购 App 中领取")
    } else {
        runWithLoadingFlag(eventSink, scope, loading, context) { claimOffer(activity) }
    }
}

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
private fun LazyItemScope.StoreResultHeader(storeQuery: MutableState<String>) {
    // The header depends only on whether the query is empty, not on the selected city.
    sectionTitle(if (getInputText(storeQuery).isEmpty()) "附近好店" else "搜索结果")
}

private fun onLocationPermissionResult(
    eventSink: EventSink,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    context: Context,
    preferences: SharedPreferences,
    query: MutableState<String>,
    area: MutableState<String>,
    sortKey: MutableState<String>,
    status: MutableState<String>,
    granted: Boolean,
) {
    // On refusal, nothing is located and no state changes; only the message is shown.
    if (granted) {
        locateCurrentPosition(scope, loading, context, eventSink, preferences, query, area, sortKey, status)
    } else {
        eventSink.showMessage("可选择城市查看门店")
    }
}

@Composable
private fun LazyItemScope.StoreFilterBar(
    storeQuery: MutableState<String>,
    selectedCity: MutableState<String>,
    storeSortType: MutableState<String>,
) {
    // While a query is set, the sort options are hidden and only the query label with its clear
    // action is shown.
    if (getInputText(storeQuery).isNotEmpty()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "「${getInputText(storeQuery)}」的店铺", color = ThemeColors.textColor(), fontSize = 13.sp, modifier = Modifier.weight(1f))
            Text(text = "清除", color = ThemeColors.secondaryColor(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { clearFilters(storeQuery, selectedCity) }.padding(8.dp))
        }
    } else {
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            sortOptions.forEach { (type, title) ->
                val selected = getStatusText(storeSortType) == type
                Text(text = title, color = if (selected) ThemeColors.secondaryColor() else ThemeColors.textColor(),
                    fontSize = if (selected) 15.sp else 14.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier
                        .clickable { selectSortOption(type, storeSortType) }
                        .padding(vertical = 9.dp))
            }
        }
    }
}

private fun getNumber(state: MutableState<Double?>): Double? = state.value

/**
 * Emptying the query brings the sort row back and switches the header back to the nearby title.
 * The city is emptied too.
 */
private fun clearFilters(storeQuery: MutableState<String>, selectedCity: MutableState<String>) {
    setInputText(storeQuery, "")
    setStatusText(selectedCity, "")
}

private fun createTextState(): MutableState<String> = mutableStateOf("")

private fun selectSortOption(type: String, storeSortType: MutableState<String>) {
    setMessageText(storeSortType, type)
}

private fun getText(state: MutableState<String>): String = state.value
