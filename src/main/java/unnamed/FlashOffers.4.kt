package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

val sortOptions = listOf(
    "normal" to "推荐",
    "distance" to "距离最近",
    "monthlySale" to "销量最高",
    "couponAmount" to "红包优惠",
)

val accentColor = Color(0xFFE85D00)

// Search input is capped at 100 characters.
fun onSearchInputChange(state: MutableState<String>, text: String) {
    setSearchQuery(state, text.take(100))
}

fun setShopSelectionState(state: MutableState<Boolean>, flag: Boolean) {
    setShopLoading(state, flag)
}

// Loads the city list once, dropping entries without a latitude.
fun loadCities(
    coroutineScope: CoroutineScope,
    events: EventSink,
    cities: MutableState<List<CityEntry>?>,
    citiesLoaded: MutableState<Boolean>,
) {
    coroutineScope.launch {
        try {
            if (getCities(cities) == null) {
                // Fetches only while no list is held, so an empty result is stored and not
                // requested again.
                setCities(cities, CpsApi.fetchCities().filter { it.latitude != 0.0 })
            }
            // Set whether the list was fetched now or already held; after an ApiException it is
            // left unchanged and only a message is shown.
            setCitiesLoaded(citiesLoaded, true)
        } catch (e: ApiException) {
            events.showMessage(e.message)
        }
    }
}

@Composable
fun SearchFieldDecoration(state: MutableState<String>, innerTextField: @Composable () -> Unit) {
    Box {
        if (getSearchQuery(state).isEmpty()) {
            Text("搜店铺，如 肯德基", color = ThemeColors.hintColor(), fontSize = 14.sp)
        }
        // Drawn after the hint so the text field sits above it.
        innerTextField()
    }
}

fun setInputText(state: MutableState<String>, value: String) {
    setSubtitle(state, value)
}

// Ignores taps while a previous request is still running.
fun openOffer(
    events: EventSink,
    coroutineScope: CoroutineScope,
    opening: MutableState<Boolean>,
    context: Context,
    fetch: suspend () -> AppLink,
) {
    // The flag is read before the coroutine starts but set only inside it, so the guard blocks
    // repeat taps once the launched request has begun.
    if (!isOpening(opening) && events.isReady()) {
        coroutineScope.launch {
            setOpening(opening, true)
            try {
                openAppLink(context, events, fetch())
            } catch (e: ApiException) {
                events.showMessage(e.message)
            } finally {
                // Cleared in finally so a failed or cancelled request does not leave every later
                // tap ignored.
                setOpening(opening, false)
            }
        }
    }
}

fun LazyListScope.flashOffersContent(
    offersState: MutableState<List<CityEntry>?>,
    keyword: MutableState<String>,
    offersMessage: MutableState<String>,
    offersReloadKey: MutableIntState,
    events: EventSink,
    coroutineScope: CoroutineScope,
    context: Context,
    openingOffer: MutableState<Boolean>,
    sortIndex: MutableState<Int>,
    sortMenuOpen: MutableState<Boolean>,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    address: MutableState<String>,
    preferences: SharedPreferences,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    locating: MutableState<Boolean>,
    cities: MutableState<List<CityEntry>?>,
    shops: MutableState<List<CpsApi.FlashStore>>,
    openingShop: MutableState<Boolean>,
    shopError: MutableState<String>,
    shopReloadKey: MutableIntState,
    shopLoading: MutableState<Boolean>,
    pageCursor: MutableState<String>,
    page: MutableState<Int>,
    hasMore: MutableState<Boolean>,
) {
    // Null means not loaded yet; the null check below still tells loading apart from an empty
    // result.
    val offers = getOffers(offersState) ?: emptyList()
    // The offers section shows only with no keyword, so searching replaces it with the shop
    // results.
    if (getKeyword(keyword).isEmpty()) {
        item { FlashOffersHeader() }
        // An error message wins over the loading and empty states and offers a retry.
        if (getSearchText(offersMessage).isNotEmpty()) {
            item { RetryButton(offersMessage, offersReloadKey, this) }
        } else if (getOffers(offersState) == null) {
            item { OffersLoading() }
        } else if (offers.isEmpty()) {
            item { OffersEmpty() }
        } else {
            val first = offers.first()
            item { FirstOffer(events, coroutineScope, context, first, openingOffer, this) }
            if (offers.size > 1) {
                item { OfferCards(offers, events, coroutineScope, context, openingOffer, this) }
            }
        }
    }
    item { KeywordHeader(keyword, this) }
    item { SortBar(keyword, sortIndex, sortMenuOpen, this) }
    // The location prompt stays until a latitude is known.
    if (getLatitude(latitude) == null) {
        item {
            LocationPrompt(
                context, coroutineScope, latitude, longitude, address, preferences, events, launcher,
                locating, cities, this,
            )
        }
    }
    if (getShops(shops).isNotEmpty()) {
        item { ShopList(shops, openingShop, this) }
    }
    // These footers are exclusive: an error first, then loading, then the empty message (only once
    // a location exists), then load-more while a page cursor remains.
    if (getSubtitle(shopError).isNotEmpty()) {
        item { RetryButton2(shopError, shopReloadKey, this) }
    } else if (isShopLoading(shopLoading)) {
        item { ShopsLoading() }
    } else if (getLatitude(latitude) != null && getShops(shops).isEmpty()) {
        item { NoShopsMessage(keyword, this) }
    } else if (getPageCursor(pageCursor).isNotEmpty()) {
        item { LoadMoreFooter(pageCursor, page, shopLoading, hasMore, this) }
    }
}

fun selectedSortIndex(state: MutableState<Int>): Int {
    return getSortIndex(state)
}

fun latitudeState(preferences: SharedPreferences): MutableState<Double?> {
    // A missing, empty or unparsable stored value gives null, which shows the location prompt;
    // "31.2" gives 31.2.
    val string = preferences.getString("lat", "")
    return mutableStateOf(string?.toDoubleOrNull())
}

@Composable
fun RetryButton(state: MutableState<String>, state1: MutableIntState, scope: LazyItemScope) {
    RebateMessage(getSearchText(state), "重试", onClick = { requestReload(state1) })
}

fun locateNow(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    coroutineScope: CoroutineScope,
    latitude: MutableState<Double?>,
    events: EventSink,
    preferences: SharedPreferences,
    longitude: MutableState<Double?>,
    address: MutableState<String>,
    locating: MutableState<Boolean>,
    cities: MutableState<List<CityEntry>?>,
) {
    locate(context, launcher, coroutineScope, latitude, events, preferences, longitude, address, locating, cities)
}

fun getBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Bumping the key triggers a reload.
fun requestReload(state: MutableIntState) {
    setReloadKey(state, getReloadKey(state) + 1)
}

fun saveLocation(
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    address: MutableState<String>,
    locating: MutableState<Boolean>,
    lat: Double,
    lng: Double,
    name: String,
) {
    applyLocation(preferences, latitude, longitude, address, locating, lat, lng, name)
}

fun setBooleanState(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}
