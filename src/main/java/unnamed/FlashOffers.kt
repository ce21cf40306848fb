/*
 * Builds a Compose screen that lists red-packet activities and paged nearby stores for a saved
 * location, plus a bottom sheet for one store and a city picker. FlashOffersScreen owns all the
 * state as MutableState holders. It passes them down to flashOffersContent, the sheet and the
 * picker, which read and write them through the small accessor functions at the top and bottom of
 * the file. Activities load once per activityReloadTick value. Stores load page by page through a
 * cursor and start over whenever the location, searched keyword, sort key or login state changes.
 * Opening a link goes through openOffer, which uses a shared opening flag to run one request at a
 * time and reports ApiException messages through the EventSink.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each pair holds the sort key sent to CpsApi.fetchFlashStores and the label shown for it;
 * FlashOffersScreen uses the first key as the starting sort.
 */
val sortOptions: List<Pair<String, String>> = listOf(
    "normal" to "推荐",
    "distance" to "距离最近",
    "monthlySale" to "销量最高",
    "couponAmount" to "红包优惠"
)

val accentColor: Color = Color(0xFFE85D00)

/**
 * Thin read and write wrappers over MutableState values; each one returns or assigns the value,
 * either directly or through one of the accessors at the end of the file.
 */
fun readHeader(state: MutableState<String>): String {
    return state.value
}

fun applyItems(state: MutableState<List<CpsApi.FlashStore>>, list: List<CpsApi.FlashStore>) {
    setItems(state, list)
}

fun writeText(state: MutableState<String>, value: String) {
    state.value = value
}

fun readItems(state: MutableState<List<CpsApi.FlashStore>>): List<CpsApi.FlashStore> {
    return getItems(state)
}

fun readPrice(state: MutableState<Double?>): Double? {
    return state.value
}

fun applyFlagValue(state: MutableState<Boolean>, value: Boolean) {
    setFlagValue(state, value)
}

fun readSubtitle(state: MutableState<String>): String {
    return state.value
}

fun readInputText(state: MutableState<String>): String {
    return state.value
}

fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

fun readNumber(state: MutableState<Double?>): Double? {
    return getNumber(state)
}

fun fetchInputText(state: MutableState<String>): String {
    return getInputText(state)
}

fun readStatusText(state: MutableState<String>): String {
    return getStatusText(state)
}

fun writeSubtitle(state: MutableState<String>, value: String) {
    state.value = value
}

fun writeInputText(state: MutableState<String>, value: String) {
    state.value = value
}

fun writePrice(state: MutableState<Double?>, value: Double?) {
    state.value = value
}

fun applyFlag(state: MutableState<Boolean>, value: Boolean) {
    setFlag(state, value)
}

fun applyShopList(state: MutableState<List<CpsApi.FlashStore>>, list: List<CpsApi.FlashStore>) {
    setShopList(state, list)
}

fun applySearchText(state: MutableState<String>, value: String) {
    setSearchText(state, value)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun showStoreSheet(
store: CpsApi.FlashStore, onClose: () -> Unit, onClaim: () -> Unit, onOrder: () -> Unit) {
    // skipPartiallyExpanded = true opens the sheet fully expanded, and dismissing it by swipe or
    // scrim calls onClose, the same as the close box in the header.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = palette.sheetBackground(),
        dragHandle = null
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 18.dp, top = 18.dp, end = 18.dp, bottom = 22.dp)
                .navigationBarsPadding()
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The logo is drawn at 64dp, and FlashLogo derives its corner radius from that
                // size.
                FlashLogo(store, 64)
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 12.dp)
                ) {
                    Text(text = store.title, color = palette.textPrimary(), fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    // Only the non-empty parts are joined with a middle dot, so a store with empty
                    // sales shows just the fixed label with no leading separator.
                    val infoList = mutableListOf<String>()
                    val infoParts = listOf(store.sales, "淘宝闪购外卖")
                    for (part in infoParts) {
                        if (part.isNotEmpty()) {
                            infoList.add(part)
                        }
                    }
                    Text(text = infoList.joinToString(" · "), color = palette.textSecondary(), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
                }
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .clickable(onClick = onClose),
                    contentAlignment = Alignment.Center
                ) {
                    NamedIcon("close", 20, palette.textSecondary())
                }
            }
            // Without a web link the sheet shows a notice that no points are counted and a single
            // full-width claim button; with one it shows the points banner and two buttons side by
            // side.
            if (!store.hasWebLink) {
                Text(
                    text = "该店需在微信小程序下单，暂不计积分",
                    color = palette.textSecondary(),
                    fontSize = 13.sp,
                    modifier = Modifier.padding(top = 16.dp)
                )
                sheetButton("领通用红包去下单", true, Modifier.padding(top = 17.dp).fillMaxWidth(), onClaim)
            } else {
                // The banner appears only for positive points, so a store with zero or negative
                // points shows no estimate.
                if (store.points > 0) {
                    Box(
                        modifier = Modifier
                            .padding(top = 16.dp)
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(palette.highlightBackground())
                            .padding(12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "预计返 ${store.points} 积分",
                            color = palette.highlight(),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 17.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both buttons take weight 1f, so they split the row evenly after the 10dp
                    // gap.
                    sheetButton("领通用红包", false, Modifier.weight(1f), onClaim)
                    sheetButton("去下单", true, Modifier.weight(1f), onOrder)
                }
            }
        }
    }
}

// Small state accessors, the flash logo composable and the IME-done handler.
fun getIntStateValue(state: MutableIntState): Int {
    return state.intValue
}

fun setIntState(state: MutableIntState, value: Int) {
    state.intValue = value
}

fun getListState(state: MutableState<List<Any>>): List<Any> {
    return getCouponList(state)
}

fun getBooleanStateValue(state: State<Boolean>): Boolean {
    return state.value
}

fun setListState(state: MutableState<List<Any>>, list: List<Any>) {
    setCouponList(state, list)
}

fun getNumberStateAsInt(state: MutableState<Number>): Int {
    // Whatever Number the state holds is converted with toInt, which truncates, so 3.9 gives 3.
    return state.value.toInt()
}

fun getStringState(state: MutableState<String>): String {
    return getText(state)
}

fun setNumberState(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun getDoubleState(state: MutableState<Double?>): Double? {
    // readPrice returns the state value as it is, so a null price stays null.
    return readPrice(state)
}


fun setStringState(state: MutableState<String>, value: String) {
    writeText(state, value)
}

// Shows the offer image if there is one, otherwise a rounded tile with the first two characters of the title.
@Composable
fun FlashLogo(offer: CpsApi.FlashStore, logoSize: Int) {
    // An empty image string falls back to the text tile below; the early return keeps the tile
    // from also being drawn under the photo.
    if (offer.image.length > 0) {
        rebatePhoto(
            offer.image,
            Modifier.size(logoSize.dp).clip(RoundedCornerShape((logoSize / 4.6).dp)),
            false
        )
        return
    }
    val colors = ThemeColors.instance
    Box(
        modifier = Modifier
            .size(logoSize.dp)
            .clip(RoundedCornerShape((logoSize / 4.6).dp))
            .background(colors.getBackgroundColor()),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = offer.title.take(2),
            color = colors.getTextColor(),
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

fun onImeActionDone(
    manager: FocusManager,
    inputState: MutableState<String>,
    resultState: MutableState<String>,
    scope: KeyboardActionScope
) {
    // The trimmed input becomes the searched keyword, which is one of the keys of
    // FlashOffersScreen's key block, so a new search restarts the store list from page 0; clearing
    // focus then takes focus off the text field.
    setStatusText(resultState, getText(inputState).trim())
    manager.clearFocus(force = false)
}

@Composable
fun FlashOffersScreen(nav: Nav) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val keyboardController = LocalFocusManager.current
    // The location choice is kept in a private SharedPreferences file, which is read by the three
    // state factories below and passed on to the location and city-picker handlers.
    val sharedPreferences = remember { context.getSharedPreferences("flash-location", Context.MODE_PRIVATE) }

    // rememberSaveable keeps these holders across recreation, and the preferences are read only
    // when nothing was restored.
    val latitude = rememberSaveable { latitudeState(sharedPreferences) }
    val longitude = rememberSaveable { longitudeState(sharedPreferences) }
    val areaName = rememberSaveable { areaNameState(sharedPreferences) }
    val refreshingFlag = remember { mutableStateOf(false) }
    val cityList = remember { mutableStateOf<List<CityEntry>?>(null) }
    val cityPickerFlag = remember { mutableStateOf(false) }
    // The permission result goes to onLocationPermissionResult together with the same location and
    // picker state that the picker and the location item use.
    val locationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onLocationPermissionResult(nav, scope, refreshingFlag, context, sharedPreferences, latitude, longitude, areaName, cityPickerFlag, granted)
        }

    // keywordInput is the live text of the field, while searchedKeyword only changes when the
    // search action fires; only searchedKeyword drives loading and whether the activity section is
    // shown.
    val keywordInput = rememberSaveable { mutableStateOf("") }
    val searchedKeyword = rememberSaveable { mutableStateOf("") }
    val selectedSort = rememberSaveable { mutableStateOf(sortOptions.first().first) }
    val activityItems = remember { mutableStateOf<List<CpsApi.FlashActivity>?>(null) }
    val activityErrorMessage = remember { mutableStateOf("") }
    val activityReloadTick = remember { mutableIntStateOf(0) }
    val openingStoreFlag = remember { mutableStateOf(false) }
    val selectedStore = remember { mutableStateOf<CpsApi.FlashStore?>(null) }

    // This runs on entry and again for each new activityReloadTick value. The error is cleared
    // first, so during a retry the section falls back to activityItems and shows the loading item
    // while that is still null.
    LaunchedEffect(activityReloadTick.intValue) {
        activityErrorMessage.value = ""
        try {
            activityItems.value = CpsApi.fetchFlashActivities()
        } catch (e: ApiException) {
            activityErrorMessage.value = e.message
        }
    }

    // The store paging state sits outside the key block, so these holders are not recreated when
    // the keys change; only page lives inside it.
    val items = remember { mutableStateOf(emptyList<CpsApi.FlashStore>()) }
    val cursor = remember { mutableStateOf("") }
    val nextCursor = remember { mutableStateOf("") }
    val loadingFlag = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val reloadTick = remember { mutableIntStateOf(0) }
    val authState = AuthRepository.loggedInFlow.collectAsState()
    val useDarkTheme = isSystemInDarkTheme()

    // The store list starts over whenever the location, search, sort or login changes.
    key(latitude.value, longitude.value, searchedKeyword.value, selectedSort.value, authState.value) {
        // page is created inside key, so any change of the keys discards it. The fresh page starts
        // at 0, which relaunches the effect below.
        val page = remember { mutableStateOf(0) }

        LaunchedEffect(page.value, reloadTick.intValue) {
            // Page 0 means a fresh start, so the list and both cursors are cleared before the
            // request. A reload at page 0 therefore refetches from the beginning, while a reload
            // at a later page retries with the current cursor.
            if (page.value == 0) {
                items.value = emptyList()
                nextCursor.value = ""
                cursor.value = ""
            }
            // Without a saved latitude or longitude nothing is fetched and loadingFlag stays
            // false. The location item that flashOffersContent shows is then the way forward.
            val latitudeValue = latitude.value ?: return@LaunchedEffect
            val longitudeValue = longitude.value ?: return@LaunchedEffect
            loadingFlag.value = true
            errorMessage.value = ""
            try {
                val response = CpsApi.fetchFlashStores(
                    latitudeValue,
                    longitudeValue,
                    searchedKeyword.value,
                    selectedSort.value,
                    cursor.value,
                )
                // New results are appended and deduplicated by id, keeping the first occurrence,
                // so a store repeated across pages is shown once.
                val mergedItems = (items.value + response.items).distinctBy(CpsApi.FlashStore::id)
                // Paging stops when a page adds nothing. With 20 stores loaded and a response
                // whose 20 ids are all already present, the merged size stays 20, nextCursor
                // becomes empty and the view-more item is no longer offered.
                nextCursor.value = if (mergedItems.size != items.value.size) response.cursor else ""
                items.value = mergedItems
            } catch (e: ApiException) {
                // On failure the loaded items and cursors are kept and only the message is set,
                // which puts the retry button in the footer.
                errorMessage.value = e.message
            } finally {
                // finally clears the flag on success, on ApiException, and also when the effect is
                // cancelled by a change of page, reload tick or keys.
                loadingFlag.value = false
            }
        }

        Column(modifier = Modifier.fillMaxSize().background(AppColors2.background)) {
            // In dark theme the header uses a one-color gradient of the accent, so both branches
            // yield a Brush for the same background call.
            val headerBrush = if (useDarkTheme) {
                Brush.verticalGradient(listOf(AppColors2.accent, AppColors2.accent))
            } else {
                Brush.verticalGradient(listOf(Color(0xFFFFE2C6), Color(0xFFFFF1E6)))
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(headerBrush)
                    .padding(start = 5.dp, end = 13.dp, bottom = 12.dp),
            ) {
                Row(modifier = Modifier.height(49.dp), verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier.size(40.dp).clickable(onClick = nav::back),
                        contentAlignment = Alignment.Center,
                    ) {
                        NamedIcon("back", 22, AppColors2.primary)
                    }
                    BrandIcon("eleme", 27)
                    Text(
                        "淘宝闪购",
                        modifier = Modifier.padding(start = 7.dp),
                        color = AppColors2.primary,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Row(modifier = Modifier.padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The area label is capped at 120dp wide, and long names are cut with an
                    // ellipsis on one line.
                    Row(
                        modifier = Modifier
                            .widthIn(max = 120.dp)
                            .clickable { loadCities(scope, nav, cityList, cityPickerFlag) }
                            .padding(end = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // An empty area name shows the pick-city prompt, and a trailing 中心 is
                        // removed from either text before display.
                        val areaLabel = (if (areaName.value.isEmpty()) "选择城市" else areaName.value).removeSuffix("中心")
                        Text(
                            areaLabel,
                            color = AppColors2.primary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        NamedIcon("down", 16, AppColors2.primary)
                    }
                    // The corner radius of 21dp is half the 42dp height, so the search field has
                    // fully round ends.
                    Row(
                        modifier = Modifier
                            .weight(1f)
                            .height(42.dp)
                            .clip(RoundedCornerShape(21.dp))
                            .background(AppColors2.surface)
                            .border(1.5.dp, AppColors2.border, RoundedCornerShape(21.dp))
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        NamedIcon("search", 18, AppColors2.hint)
                        BasicTextField(
                            value = keywordInput.value,
                            onValueChange = { onSearchInputChange(keywordInput, it) },
                            modifier = Modifier.weight(1f).padding(start = 7.dp),
                            textStyle = TextStyle(color = AppColors2.primary, fontSize = 14.sp),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { onImeActionDone(keyboardController, keywordInput, searchedKeyword, this) }),
                            singleLine = true,
                            decorationBox = { innerTextField -> SearchFieldDecoration(keywordInput, innerTextField) },
                        )
                    }
                }
            }
            LazyColumn(contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 18.dp)) {
                // Arguments are matched by position. keywordInput and selectedSort land in the
                // parameters named sortIndex and sortMenuOpen. items, selectedStore, errorMessage,
                // reloadTick, loadingFlag, nextCursor, cursor and page feed the store list and its
                // footer.
                flashOffersContent(
                    activityItems,
                    searchedKeyword,
                    activityErrorMessage,
                    activityReloadTick,
                    nav,
                    scope,
                    context,
                    openingStoreFlag,
                    keywordInput,
                    selectedSort,
                    latitude,
                    longitude,
                    areaName,
                    sharedPreferences,
                    locationPermissionLauncher,
                    refreshingFlag,
                    cityPickerFlag,
                    items,
                    selectedStore,
                    errorMessage,
                    reloadTick,
                    loadingFlag,
                    nextCursor,
                    cursor,
                    page,
                )
            }
        }
    }
    // The sheet is shown while a store is selected; closing it, claiming or ordering all set the
    // selection back to null.
    selectedStore.value?.let { store ->
        showStoreSheet(
            store,
            { dismissStoreSheet(selectedStore) },
            { confirmStoreSheet(selectedStore, nav, scope, openingStoreFlag, context) },
            { claimStoreOffer(selectedStore, store, nav, scope, openingStoreFlag, context) },
        )
    }
    // The picker gets an empty list until loadCities has filled cityList, and choosing a city goes
    // to saveSelectedCenter with the preferences and location state.
    if (cityPickerFlag.value) {
        CityPicker(
            cityList.value ?: emptyList(),
            refreshingFlag.value,
            { requestLocationPermission(context, locationPermissionLauncher, scope, refreshingFlag, nav, sharedPreferences, latitude, longitude, areaName, cityPickerFlag) },
            { hideCityPicker(cityPickerFlag) },
        ) { city -> saveSelectedCenter(sharedPreferences, latitude, longitude, areaName, cityPickerFlag, city) }
    }
}

// Search input is capped at 100 characters.
fun onSearchInputChange(state: MutableState<String>, text: String) {
    // Longer text, such as pasted input, is cut rather than rejected, so 120 characters keep the
    // first 100.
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
            // The fetch happens only while the list is still null, so later taps reuse it and only
            // reopen the picker; cities whose latitude is exactly 0.0 are dropped.
            if (getCities(cities) == null) {
                setCities(cities, CpsApi.fetchCities().filter { it.latitude != 0.0 })
            }
            // The picker flag is set only once the list is present. On ApiException the flag stays
            // as it was and the message goes to the EventSink.
            setCitiesLoaded(citiesLoaded, true)
        } catch (e: ApiException) {
            events.showMessage(e.message)
        }
    }
}

@Composable
fun SearchFieldDecoration(state: MutableState<String>, innerTextField: @Composable () -> Unit) {
    Box {
        // The placeholder shows only while the query is empty, and it sits under the inner text
        // field in the same Box.
        if (getSearchQuery(state).isEmpty()) {
            Text("搜店铺，如 肯德基", color = ThemeColors.hintColor(), fontSize = 14.sp)
        }
        innerTextField()
    }
}

// Ignores taps while a previous request is still running.
fun openOffer(
    events: EventSink,
    coroutineScope: CoroutineScope,
    opening: MutableState<Boolean>,
    context: Context,
    fetch: suspend () -> AppLink,
) {
    // Both the opening flag and events.isReady() must allow the call; otherwise it returns without
    // launching anything.
    if (!isOpening(opening) && events.isReady()) {
        coroutineScope.launch {
            // The flag is set inside the coroutine and cleared in finally. It is therefore reset
            // whether fetch and openAppLink succeed, throw ApiException, or throw anything else,
            // which still propagates to the scope.
            setOpening(opening, true)
            try {
                openAppLink(context, events, fetch())
            } catch (e: ApiException) {
                events.showMessage(e.message)
            } finally {
                setOpening(opening, false)
            }
        }
    }
}

fun LazyListScope.flashOffersContent(
    offersState: MutableState<List<CpsApi.FlashActivity>?>,
    keyword: MutableState<String>,
    offersMessage: MutableState<String>,
    offersReloadKey: MutableIntState,
    events: EventSink,
    coroutineScope: CoroutineScope,
    context: Context,
    openingOffer: MutableState<Boolean>,
    sortIndex: MutableState<String>,
    sortMenuOpen: MutableState<String>,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    address: MutableState<String>,
    preferences: SharedPreferences,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    locating: MutableState<Boolean>,
    cities: MutableState<Boolean>,
    shops: MutableState<List<CpsApi.FlashStore>>,
    openingShop: MutableState<CpsApi.FlashStore?>,
    shopError: MutableState<String>,
    shopReloadKey: MutableIntState,
    shopLoading: MutableState<Boolean>,
    pageCursor: MutableState<String>,
    cursor: MutableState<String>,
    page: MutableState<Int>,
) {
    // Null activities count as empty for the list itself, while the raw null is checked below to
    // show the loading item.
    val offers = getOffers(offersState) ?: emptyList()
    // The activity section appears only when no search is active. Its cases are checked in order:
    // error with retry, loading while not yet fetched, empty message, then the items.
    if (getKeyword(keyword).isEmpty()) {
        item { FlashOfferLabel("红包活动") }
        if (getSearchText(offersMessage).isNotEmpty()) {
            item { RetryButton(offersMessage, offersReloadKey, this) }
        } else if (getOffers(offersState) == null) {
            item(content = MarketChannelSingletons.getLoadingLambda())
        } else if (offers.isEmpty()) {
            item { RebateMessage("暂无红包活动") }
        } else {
            // The first activity gets its own item, and when there are two or more, the whole
            // list, first included, is passed to OfferCards.
            val first = offers.first()
            item { FlashOfferItem(events, coroutineScope, context, first, openingOffer, this) }
            if (offers.size > 1) {
                item { OfferCards(offers, events, coroutineScope, context, openingOffer) }
            }
        }
    }
    item { StoreResultHeader(keyword) }
    item { StoreFilterBar(keyword, sortIndex, sortMenuOpen) }
    // Without a latitude, the location item is offered in place of results.
    if (getLatitude(latitude) == null) {
        item {
            LocationPickerItem(
                context, coroutineScope, latitude, longitude, address, preferences, events, launcher,
                locating, cities, this,
            )
        }
    }
    // Stores already loaded stay visible above whichever footer is chosen below.
    if (getShops(shops).isNotEmpty()) {
        item { OfferList(shops, openingShop, this) }
    }
    // At most one footer item is added, in this priority: error with retry, loading, the
    // empty-result message once a location is known, then view more while a next cursor exists.
    // When none applies, nothing is added.
    if (getSubtitle(shopError).isNotEmpty()) {
        item { RetryButton(shopError, shopReloadKey, this) }
    } else if (isShopLoading(shopLoading)) {
        item(content = MarketChannelSingletons.getLoadingLambda())
    } else if (getLatitude(latitude) != null && getShops(shops).isEmpty()) {
        item { EmptyResultsMessage(keyword, this) }
    } else if (getPageCursor(pageCursor).isNotEmpty()) {
        item { viewMoreItem(pageCursor, cursor, shopLoading, page, this) }

    }
}

fun selectedSortIndex(state: MutableState<Int>): Int {
    return getSortIndex(state)
}

fun latitudeState(preferences: SharedPreferences): MutableState<Double?> {
    val string = preferences.getString("lat", "")
    // A missing or unparsable value becomes null: "31.2" gives 31.2, while the default empty
    // string gives null and so no location.
    return mutableStateOf(string?.toDoubleOrNull())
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
    cities: MutableState<Boolean>,
) {
    // This only forwards, with the arguments reordered to match requestLocationPermission.
    requestLocationPermission(context, launcher, coroutineScope, locating, events, preferences, latitude, longitude, address, cities)
}

fun getBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}

// Bumping the key triggers a reload.
fun requestReload(state: MutableIntState) {
    // For example, 0 becomes 1, which changes a LaunchedEffect key that reads this counter and so
    // reruns that effect.
    setReloadKey(state, getReloadKey(state) + 1)
}

fun setBooleanState(state: MutableState<Boolean>, flag: Boolean) {
    state.value = flag
}

fun hideCityPicker(state: MutableState<Boolean>) = setFlagValue(state, false)

fun dismissStoreSheet(selected: MutableState<CpsApi.FlashStore?>) = setSelectedShop(selected, null)

// 领通用红包: the general red packet of the fixed activity.
fun confirmStoreSheet(selected: MutableState<CpsApi.FlashStore?>, events: EventSink, scope: CoroutineScope, opening: MutableState<Boolean>, context: Context) {
    // The sheet closes right away while the link request runs in the background; if a request is
    // already running, the tap only closes the sheet.
    openOffer(events, scope, opening, context) { FixedSlotSyncJob()() }
    dismissStoreSheet(selected)
}

// 去下单: the store's own link.
fun claimStoreOffer(selected: MutableState<CpsApi.FlashStore?>, store: CpsApi.FlashStore, events: EventSink, scope: CoroutineScope, opening: MutableState<Boolean>, context: Context) {
    // Same flow as confirmStoreSheet, but the link comes from WrapStateJob built with the chosen
    // store.
    openOffer(events, scope, opening, context) { WrapStateJob(store)() }
    dismissStoreSheet(selected)
}

// State accessors that the pieces above call.
fun <T> getCities(state: MutableState<T>): T = state.value
fun <T> setCities(state: MutableState<T>, value: T) { state.value = value }
fun setCitiesLoaded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun <T> getCouponList(state: MutableState<T>): T = state.value
fun <T> setCouponList(state: MutableState<T>, value: T) { state.value = value }
fun getFlagValue(state: MutableState<Boolean>): Boolean = state.value
fun setFlagValue(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun getKeyword(state: MutableState<String>): String = state.value
fun getLatitude(state: MutableState<Double?>): Double? = state.value
/**
 * Generic, so a nullable activity list comes back as it is and callers can tell null apart from
 * empty.
 */
fun <T> getOffers(state: MutableState<T>): T = state.value
fun getPageCursor(state: MutableState<String>): String = state.value
fun getReloadKey(state: MutableIntState): Int = state.intValue
fun setReloadKey(state: MutableIntState, value: Int) { state.intValue = value }
fun getSearchQuery(state: MutableState<String>): String = state.value
fun setSearchQuery(state: MutableState<String>, value: String) { state.value = value }
fun getSearchText(state: MutableState<String>): String = state.value
fun setSearchText(state: MutableState<String>, value: String) { state.value = value }
fun <T> getShops(state: MutableState<List<T>>): List<T> = state.value
fun <T> setShopList(state: MutableState<List<T>>, value: List<T>) { state.value = value }
fun getSortIndex(state: MutableState<Int>): Int = state.value
fun getStatusText(state: MutableState<String>): String = state.value
fun setStatusText(state: MutableState<String>, value: String) { state.value = value }
fun setMessageText(state: MutableState<String>, value: String) { state.value = value }
fun getSubtitle(state: MutableState<String>): String = state.value
fun setSubtitle(state: MutableState<String>, value: String) { state.value = value }
fun isOpening(state: MutableState<Boolean>): Boolean = state.value
fun setOpening(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun isShopLoading(state: MutableState<Boolean>): Boolean = state.value
fun setShopLoading(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Setting null hides the store sheet, because FlashOffersScreen shows it only for a non-null
 * selection.
 */
fun setSelectedShop(state: MutableState<CpsApi.FlashStore?>, value: CpsApi.FlashStore?) { state.value = value }
