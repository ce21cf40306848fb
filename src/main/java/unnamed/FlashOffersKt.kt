/*
 * Compose pieces and handlers for a screen that shows flash offer activities and nearby stores.
 * Taps on an offer card all go through onOfferClick, which either shows a message or hands a
 * PointsSyncJob to openOffer together with a shared loading flag. The store section (header,
 * filter and sort bar, list rows, empty and retry messages, the view-more button) reads and writes
 * MutableState holders that the caller owns and passes in. Location runs through
 * LocationPickerItem, openLocationFlow and requestLocationPermission into locateCurrentPosition,
 * which saves through saveLocation. saveLocation keeps the lat, lon and area keys in
 * SharedPreferences that longitudeState and areaNameState read back when their holders are built.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Large card for one activity: an optional picture, then the stripped title and an optional
 * description. The pill button is declared after the Column in the same Box, so it is drawn on top
 * at the bottom-end corner. Tapping anywhere on the card runs onOfferClick with viewModel as the
 * event sink and the shared loading flag.
 */
@Composable
fun FlashOfferItem(
    viewModel: LedgerViewModel,
    coroutineScope: CoroutineScope,
    context: Context,
    offer: CpsApi.FlashActivity,
    loading: MutableState<Boolean>,
    scope: LazyItemScope
) {
    Box(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(AppColors2.cardBackground()).clickable(onClick = { onOfferClick(offer, viewModel, coroutineScope, loading, context) }),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // An empty picture string skips the 190dp image, so the card starts directly with the
            // title.
            if (offer.picture.length > 0) {
                rebatePhoto(offer.picture, Modifier.fillMaxWidth().height(190.dp))
            }
            // The 120dp end padding keeps the title and description clear of the pill button,
            // which overlaps this area from the bottom-end corner.
            Column(
                modifier = Modifier.padding(start = 14.dp, top = 11.dp, end = 120.dp, bottom = 12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The pattern is non-greedy, so two separate notes in one title are removed one at
                // a time and the text between them stays. A new stripper is built on every
                // recomposition.
                Text(
                    // Drop full-width parenthesized notes from the title
                    text = ParenthesisStripper("\uff08.*?\uff09").strip(offer.title, ""),
                    color = AppColors2.titleColor(),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                if (offer.description.length > 0) {
                    Text(
                        text = offer.description,
                        color = AppColors2.subtitleColor(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }
        // The corner radius of 19dp is half of the 38dp height, which makes the background a full
        // pill.
        Row(
            modifier = Modifier.align(Alignment.BottomEnd).padding(12.dp)
                .height(38.dp)
                .clip(RoundedCornerShape(19.dp))
                .background(accentColor)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = "领红包", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            NamedIcon("right", 14, Color.White)
        }
    }
}

/**
 * Only delegates to sectionTitle, so it has the same 18sp bold style and 16dp top gap.
 */
@Composable
fun FlashOfferLabel(text: String) { sectionTitle(text) }

/**
 * Plain read and write helpers for a list held in state; setItems replaces the whole list rather
 * than changing it in place.
 */
fun <T> getItems(state: MutableState<List<T>>): List<T> { return state.value }
fun <T> setItems(state: MutableState<List<T>>, value: List<T>) { state.value = value }

/**
 * Dark theme takes the shared header color; light theme uses a fixed color literal that does not
 * follow the theme objects.
 */
@Composable
fun flashHeaderColor(): Color {
    return if (isSystemInDarkTheme()) {
        AppColors2.headerColor()
    } else {
        Color(4294959814L)
    }
}

/**
 * Horizontal row of 138dp cards for every activity after the first. A list with zero or one
 * entries gives an empty row. Each card sends its own activity to onOfferClick through eventSink.
 */
@Composable
fun LazyItemScope.OfferCards(list: List<CpsApi.FlashActivity>, eventSink: EventSink, scope: CoroutineScope, context: Context, loading: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .padding(top = 10.dp)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The first activity has its own large card above, so the rest become cards here.
        list.drop(1).forEach { activity ->
            Column(
                modifier = Modifier
                    .width(138.dp)
                    .clip(RoundedCornerShape(13.dp))
                    .background(ThemeColors.cardBackground())
                    .clickable { onOfferClick(activity, eventSink, scope, loading, context) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The 1.3333334 ratio is width over height, so on a 138dp card the picture is
                // about 138 / 1.3333334 = 103.5dp tall.
                if (activity.picture.isNotEmpty()) {
                    rebatePhoto(activity.picture, Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.3333334f))
                }
                // Drop full-width parenthesised notes from the title
                val title = activity.title.replace(Regex("（.*?）"), "")
                // Same removal rule as the large card, but done with an inline Regex. Titles are
                // cut to one line with an ellipsis so every card in the row keeps one text height.
                Text(text = title, color = ThemeColors.titleColor(), fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    modifier = Modifier.padding(start = 10.dp, top = 8.dp, end = 10.dp))
                // The description is shown even when empty. Its 10dp bottom padding is the only
                // space below the text, so it also closes the card.
                Text(text = activity.description, color = ThemeColors.secondaryColor(), fontSize = 12.sp, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    modifier = Modifier.padding(start = 10.dp, top = 2.dp, end = 10.dp, bottom = 10.dp))
            }
        }
    }
}

private fun getFlag(state: MutableState<Boolean>): Boolean = state.value

/**
 * App-only activities show a message and never touch the loading flag. For the rest, the lambda
 * that builds PointsSyncJob(activity) and invokes it is only created here; when it runs is up to
 * openOffer.
 */
fun onOfferClick(activity: CpsApi.FlashActivity, eventSink: EventSink, scope: CoroutineScope, loading: MutableState<Boolean>, context: Context) {
    if (activity.appOnly) {
        eventSink.showMessage("请在淘宝闪购 App 中领取")
    } else {
        openOffer(eventSink, scope, loading, context) { PointsSyncJob(activity)() }
    }
}

fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * An empty query gives the nearby-stores title, and any typed text gives the search-results title.
 * The same check drives StoreFilterBar and EmptyResultsMessage.
 */
@Composable
fun LazyItemScope.StoreResultHeader(storeQuery: MutableState<String>) {
    sectionTitle(if (getInputText(storeQuery).isEmpty()) "附近好店" else "搜索结果")
}

/**
 * Takes the granted flag of a location permission request. When granted it starts the same lookup
 * that requestLocationPermission uses; when denied it only shows a hint to pick a city and changes
 * no state.
 */
fun onLocationPermissionResult(
    eventSink: EventSink,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    context: Context,
    preferences: SharedPreferences,
    query: MutableState<Double?>,
    area: MutableState<Double?>,
    sortKey: MutableState<String>,
    status: MutableState<Boolean>,
    granted: Boolean,
) {
    if (granted) {
        locateCurrentPosition(scope, loading, context, eventSink, preferences, query, area, sortKey, status)
    } else {
        eventSink.showMessage("可选择城市查看门店")
    }
}

/**
 * Switches between two layouts on whether storeQuery is empty: a query row with a clear action, or
 * a row of sort tabs.
 */
@Composable
fun LazyItemScope.StoreFilterBar(
    storeQuery: MutableState<String>,
    selectedCity: MutableState<String>,
    storeSortType: MutableState<String>,
) {
    if (getInputText(storeQuery).isNotEmpty()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight of 1 lets the query label take all the free width and pushes the clear
            // action to the end of the row.
            Text(text = "「${getInputText(storeQuery)}」的店铺", color = ThemeColors.textColor(), fontSize = 13.sp, modifier = Modifier.weight(1f))
            // Clearing empties both the query and the selected city. On the next composition this
            // bar returns to the sort tabs and the header returns to the nearby title.
            Text(text = "清除", color = ThemeColors.secondaryColor(), fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickable { clearFilters(storeQuery, selectedCity) }.padding(8.dp))
        }
    } else {
        Row(
            modifier = Modifier.padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // sortOptions gives (type, title) pairs. A tab is selected when its type equals the
            // current value of storeSortType; the selected tab is shown bold at 15sp in the
            // secondary color, the others normal at 14sp.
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

fun getNumber(state: MutableState<Double?>): Double? = state.value

/**
 * Resets both filters to empty strings; an empty query is what the header, the bar and the empty
 * message test for.
 */
private fun clearFilters(storeQuery: MutableState<String>, selectedCity: MutableState<String>) {
    setInputText(storeQuery, "")
    setStatusText(selectedCity, "")
}

/**
 * Calls mutableStateOf directly without remember, so each call returns a fresh holder that starts
 * empty.
 */
private fun createTextState(): MutableState<String> = mutableStateOf("")

/**
 * Tapping the tab that is already selected writes the same type again.
 */
private fun selectSortOption(type: String, storeSortType: MutableState<String>) {
    setMessageText(storeSortType, type)
}

fun getText(state: MutableState<String>): String = state.value

// List item that asks the user to pick a city or use the current location.
@Composable
fun LocationPickerItem(
    context: Context,
    coroutineScope: CoroutineScope,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    preferences: SharedPreferences,
    eventSink: EventSink,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    fetchingState: MutableState<Boolean>,
    sheetVisible: MutableState<Boolean>,
    lazyItemScope: LazyItemScope,
) {
    // The label reads fetchingState, which locateCurrentPosition sets while a lookup runs, so the
    // button shows the in-progress text during that time.
    val buttonLabel = if (getFlagValue(fetchingState)) "定位中" else "使用当前位置"
    // Only these keys rebuild the lambda. fetchingState and sheetVisible are not keys, so if only
    // they change, the lambda keeps the instances it captured when it was built.
    val onClick = remember(context, coroutineScope, latitude, longitude, areaName, preferences, eventSink, launcher) {
        {
            // fetchingState is passed on as the loading flag, which is what stops a second lookup
            // from starting while one is running.
            openLocationFlow(
                context,
                launcher,
                coroutineScope,
                fetchingState,
                eventSink,
                preferences,
                latitude,
                longitude,
                areaName,
                sheetVisible,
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
 * Passes its arguments on by name to requestLocationPermission, with fetchingState taking the role
 * of loading.
 */
fun openLocationFlow(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    coroutineScope: CoroutineScope,
    fetchingState: MutableState<Boolean>,
    eventSink: EventSink,
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
) {
    requestLocationPermission(
        context = context,
        launcher = launcher,
        scope = coroutineScope,
        loading = fetchingState,
        eventSink = eventSink,
        preferences = preferences,
        latitude = latitude,
        longitude = longitude,
        areaName = areaName,
        sheetVisible = sheetVisible,
    )
}

fun setTextState(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Same as createTextState: a new, unremembered holder that starts as an empty string.
 */
fun createInputState(): MutableState<String> {
    return mutableStateOf("")
}

/**
 * Card listing the stores from couponState; tapping a row writes that store into selectedState. An
 * empty list leaves a card with only its horizontal padding.
 */
@Composable
fun OfferList(
    couponState: MutableState<List<CpsApi.FlashStore>>,
    selectedState: MutableState<CpsApi.FlashStore?>,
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
                    logoSize = 56,
                )

                // The weight of 1 gives the title column all the width between the 56dp logo and
                // the optional points badge.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = offer.title,
                        color = ThemeColors.primaryTextColor(),
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    if (offer.sales.isNotEmpty()) {
                        Text(
                            text = offer.sales,
                            modifier = Modifier.padding(top = 4.dp),
                            color = ThemeColors.secondaryTextColor(),
                            fontSize = 12.sp,
                        )
                    }
                }
                // The badge needs both conditions. A store with a web link but 0 points shows no
                // badge, and so does one with points but no web link.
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

/**
 * Selection goes through setSelectedShop rather than writing state.value directly.
 */
fun selectOffer(offer: CpsApi.FlashStore, state: MutableState<CpsApi.FlashStore?>) {

    setSelectedShop(state, offer)
}

fun setInputText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Message with a retry button. The title comes from messageState through readSubtitle, and each
 * tap raises retryState by one.
 */
@Composable
fun RetryButton(
    messageState: MutableState<String>,
    retryState: MutableIntState,
    lazyItemScope: LazyItemScope,
) {
    val retryTitle = readSubtitle(messageState)
    // remember has no keys, so the lambda built in the first composition, with the retryState it
    // captured then, is reused on every later recomposition.
    val onClick = remember { { incrementRetryCount(retryState) } }
    val buttonLabel = "重试"

    RebateMessage(
        title = retryTitle,
        buttonLabel = buttonLabel,
        onClick = onClick,
    )
}

/**
 * Returns a new, unremembered holder whose starting value is "normal".
 */
fun rememberStatusState(): MutableState<String> {
    return mutableStateOf("normal")
}

/**
 * Reads and then writes, so a count of 2 becomes 3. The count only ever goes up.
 */
fun incrementRetryCount(state: MutableIntState) {
    setIntState(state, getIntStateValue(state) + 1)
}

fun getStatus(state: MutableState<String>): String {
    return state.value
}

/**
 * Message without a button. An empty query gives the no-nearby-stores text, and a typed query
 * gives the no-matching-stores text.
 */
@Composable
fun EmptyResultsMessage(
    inputState: MutableState<String>,
    lazyItemScope: LazyItemScope,
) {
    val emptyTitle = if (getInputText(inputState).isEmpty()) "附近暂无可推广的店铺" else "没有找到相关店铺"

    RebateMessage(
        title = emptyTitle,
    )
}

fun setStatus(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Reads the area key that saveLocation writes. The "" default and the elvis both give an empty
 * area when nothing is saved.
 */
fun areaNameState(preferences: SharedPreferences): MutableState<String> {
    val value = preferences.getString("area", "")
    return mutableStateOf(value ?: "")
}

fun longitudeState(preferences: SharedPreferences): MutableState<Double?> {
    val value = preferences.getString("lon", "")
    return mutableStateOf(value?.toDoubleOrNull())
}

/**
 * Updates the three states first, then the preferences, and hides the sheet last, so the UI has
 * the new position even before apply finishes writing to disk.
 */
fun saveLocation(
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
    lat: Double,
    lon: Double,
    area: String
) {
    latitude.value = lat
    longitude.value = lon
    areaName.value = area
    // Only the label used by locateCurrentPosition takes the else branch. That branch calls
    // clear(), which removes every key in this preferences object, not only lat, lon and area.
    if (area != "当前位置") {
        preferences.edit()
            .putString("lat", lat.toString())
            .putString("lon", lon.toString())
            .putString("area", area)
            .apply()
    } else {
        // The current position is not persisted; any saved location is dropped
        preferences.edit().clear().apply()
    }
    // Runs in both branches, so any saved or located position closes the sheet.
    sheetVisible.value = false
}

/**
 * Saves a chosen city's center point. The area becomes the city name plus the "中心" suffix, which
 * can never equal the current-position label, so a city choice is always written to preferences.
 */
fun saveSelectedCenter(
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
    center: CityEntry
) {
    saveLocation(preferences, latitude, longitude, areaName, sheetVisible, center.latitude, center.longitude, "${center.name}中心")
}

/**
 * Full-width outlined button 44dp high; the 22dp corners are half the height, which gives round
 * ends. Tapping it runs onAreaConfirmed.
 */
@Composable
fun viewMoreItem(
    searchText: MutableState<String>,
    selectedScreenTitle: MutableState<String>,
    flashPrice: MutableState<Boolean>,
    searchCount: MutableState<Int>,
    scope: LazyItemScope
) {
    val colors = ThemeColors
    Box(
        Modifier
            .padding(top = 12.dp)
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(22.dp))
            .border(1.dp, colors.borderColor(), RoundedCornerShape(22.dp))
            .background(colors.surfaceColor())
            .clickable { onAreaConfirmed(searchText, selectedScreenTitle, flashPrice, searchCount) },
        contentAlignment = Alignment.Center
    ) {
        Text("查看更多店铺", fontSize = 15.sp, color = colors.textColor())
    }
}

/**
 * Copies the search text into selectedScreenTitle and sets flashPrice to true.
 */
fun onAreaConfirmed(
    searchText: MutableState<String>,
    selectedScreenTitle: MutableState<String>,
    flashPrice: MutableState<Boolean>,
    searchCount: MutableState<Int>
) {
    selectedScreenTitle.value = searchText.value
    flashPrice.value = true
    // The count goes up by one on every tap, for example 4 to 5, so this state changes even when
    // the text and flag are already the same.
    searchCount.value = searchCount.value + 1
}

fun locateCurrentPosition(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    context: Context,
    eventSink: EventSink,
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    sheetVisible: MutableState<Boolean>
) {
    // Returns while a lookup is marked as running, so repeated taps after the flag is set do not
    // start a second lookup.
    if (loading.value) return
    scope.launch {
        // The flag is set inside the coroutine, and the finally block below clears it in the same
        // coroutine.
        loading.value = true

        try {
            val location = getLastKnownLocation(context)
            // A null location leaves all location state and preferences unchanged and only shows a
            // message asking the user to pick a city.
            if (location != null) {
                saveLocation(preferences, latitude, longitude, areaName, sheetVisible,
                    location.latitude, location.longitude, "当前位置")
            } else {
                eventSink.showMessage("未取得位置，请选择城市")
            }
        } finally {
            // Runs on success, on a null result, on an exception and on cancellation, so the
            // button label never stays in its in-progress state.
            loading.value = false
        }
    }
}

/**
 * Checks only coarse location. If it is already granted the lookup starts at once; otherwise it
 * launches the request with that permission name, and the launcher's Boolean result reports
 * whether it was granted.
 */
fun requestLocationPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    eventSink: EventSink,
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    sheetVisible: MutableState<Boolean>
) {
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        locateCurrentPosition(scope, loading, context, eventSink, preferences, latitude, longitude, areaName, sheetVisible)
    else launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
}

/**
 * Passes text, modifier and color by position; the 16dp top and 8dp bottom padding set the gap
 * between sections.
 */
@Composable
fun sectionTitle(text: String) {
    Text(
        text,
        Modifier.padding(start = 2.dp, top = 16.dp, bottom = 8.dp),
        ThemeColors.textColor(),
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A selected button uses the primary color with white text; an unselected one uses the surface
 * color with normal text. Its 23dp corners are half the 46dp height.
 */
@Composable
fun sheetButton(text: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    val colors = ThemeColors
    Box(
        modifier.height(46.dp).clip(RoundedCornerShape(23.dp))
            .background(if (selected) colors.primaryColor() else colors.surfaceColor())
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { Text(text, color = if (selected) Color.White else colors.textColor(), fontSize = 16.sp, fontWeight = FontWeight.SemiBold) }
}

// Removes every match of the pattern from a text.
class ParenthesisStripper(pattern: String) {
    /**
     * The pattern is compiled once for each stripper object, when it is created.
     */
    private val regex = Regex(pattern)

    /**
     * Every match is replaced, not only the first; an empty replacement removes the matched text.
     */
    fun strip(text: String, replacement: String): String = regex.replace(text, replacement)
}
