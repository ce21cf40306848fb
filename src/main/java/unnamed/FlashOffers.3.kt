package unnamed

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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

val sortOptions = listOf<Pair<String, String>>(
    "normal" to "推荐",
    "distance" to "距离最近",
    "monthlySale" to "销量最高",
    "couponAmount" to "红包优惠",
)

val accentColor = Color(0xFFE85D00)

@Composable
fun FlashOffers(nav: Nav) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val keyboardController = LocalFocusManager.current
    // Mode 0 is Context.MODE_PRIVATE.
    val sharedPreferences = remember { context.getSharedPreferences("flash-location", 0) }

    // Saveable state survives recreation. The initial values come from the stored location.
    val latitude = rememberSaveable { readLatitudeState(sharedPreferences) }
    val longitude = rememberSaveable { loadLongitudeState(sharedPreferences) }
    val areaName = rememberSaveable { readAreaNameState(sharedPreferences) }
    val refreshingFlag = remember { mutableStateOf(false) }
    val cityList = remember { mutableStateOf<List<CityEntry>?>(null) }
    val cityPickerFlag = remember { mutableStateOf(false) }
    val locationPermissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            handleLocationPermissionResult(nav, scope, refreshingFlag, context, sharedPreferences, latitude, longitude, areaName, cityPickerFlag, granted)
        }

    // Typing only changes keywordInput. The list restarts only when a search submit copies it into
    // searchedKeyword, which is part of the key below.
    val keywordInput = rememberSaveable { mutableStateOf("") }
    val searchedKeyword = rememberSaveable { mutableStateOf("") }
    // The first sort option is the default. The keys in sortOptions are what is sent as the sort
    // value.
    val selectedSort = rememberSaveable { mutableStateOf(sortOptions.first().first) }
    // Null means the activities are not loaded yet, which is distinct from an empty result.
    val activityItems = remember { mutableStateOf<List<CpsApi.FlashActivity>?>(null) }
    val activityErrorMessage = remember { mutableStateOf("") }
    val activityReloadTick = remember { mutableIntStateOf(0) }
    val openingStoreFlag = remember { mutableStateOf(false) }
    val selectedStore = remember { mutableStateOf<CpsApi.FlashStore?>(null) }

    // Bumping activityReloadTick refetches the activities. The old error is cleared first. On
    // failure the previous activity list is kept.
    LaunchedEffect(activityReloadTick.intValue) {
        activityErrorMessage.value = ""
        try {
            activityItems.value = CpsApi.fetchFlashActivities()
        } catch (e: ApiException) {
            activityErrorMessage.value = e.message
        }
    }

    val items = remember { mutableStateOf(emptyList<CpsApi.FlashStore>()) }
    val cursor = remember { mutableStateOf("") }
    val nextCursor = remember { mutableStateOf("") }
    val loadingFlag = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val reloadTick = remember { mutableIntStateOf(0) }
    // Login state is part of the list key, so logging in or out reloads the stores.
    val authState = AuthRepository.loggedInFlow.collectAsState()
    val useDarkTheme = isSystemInDarkTheme()

    // The store list starts over whenever the location, search, sort or login changes.
    key(latitude.value, longitude.value, searchedKeyword.value, selectedSort.value, authState.value) {
        // The page counter is remembered inside the key block, so any change to location, search,
        // sort or login resets it to 0 and starts the list over.
        val page = remember { mutableStateOf(0) }

        // A change of page or reloadTick cancels any running load and starts a new one.
        LaunchedEffect(page.value, reloadTick.intValue) {
            // Page 0 clears the list and both cursors before the location check, so a missing
            // location leaves an empty list rather than stale stores.
            if (page.value == 0) {
                items.value = emptyList()
                nextCursor.value = ""
                cursor.value = ""
            }
            // Without a location no request is made and loadingFlag is never set.
            val latitudeValue = latitude.value ?: return@LaunchedEffect
            val longitudeValue = longitude.value ?: return@LaunchedEffect
            loadingFlag.value = true
            errorMessage.value = ""
            try {
                // The first page is requested with an empty cursor.
                val response = CpsApi.fetchFlashStores(
                    latitudeValue,
                    longitudeValue,
                    searchedKeyword.value,
                    selectedSort.value,
                    cursor.value,
                )
                // Duplicates are dropped by store id, so a page that repeats stores already shown
                // adds nothing. If no new id arrives, the cursor is cleared and paging stops. For
                // example, with 20 stores held and a response of 10 already-seen stores, the
                // merged list is still 20, so nextCursor becomes empty. An empty response has the
                // same effect.
                val mergedItems = (items.value + response.items).distinctBy(CpsApi.FlashStore::id)
                nextCursor.value = if (mergedItems.size != items.value.size) response.cursor else ""
                items.value = mergedItems
            } catch (e: ApiException) {
                errorMessage.value = e.message
            } finally {
                // The loading flag is cleared even when the request fails or the effect is
                // cancelled. Only ApiException sets an error message; other exceptions propagate.
                loadingFlag.value = false
            }
        }

        Column(modifier = Modifier.fillMaxSize().background(AppColors2.background)) {
            // In dark theme both gradient stops are the same color, so the header is flat.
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
                        AppIcon("back", 22, AppColors2.primary)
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
                    Row(
                        modifier = Modifier
                            .widthIn(max = 120.dp)
                            .clickable { openCityPicker(scope, nav, cityList, cityPickerFlag) }
                            .padding(end = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The fallback text is shown when no area is stored. The suffix is removed
                        // from either text.
                        val areaLabel = (if (areaName.value.isEmpty()) "选择城市" else areaName.value).removeSuffix("中心")
                        Text(
                            areaLabel,
                            color = AppColors2.primary,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        AppIcon("down", 16, AppColors2.primary)
                    }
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
                        AppIcon("search", 18, AppColors2.hint)
                        BasicTextField(
                            value = keywordInput.value,
                            onValueChange = { updateKeywordInput(keywordInput, it) },
                            modifier = Modifier.weight(1f).padding(start = 7.dp),
                            textStyle = TextStyle(color = AppColors2.primary, fontSize = 14.sp),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                            keyboardActions = KeyboardActions(onSearch = { submitSearch(keyboardController, keywordInput, searchedKeyword) }),
                            singleLine = true,
                            decorationBox = { innerTextField -> SearchFieldDecoration(keywordInput, innerTextField) },
                        )
                    }
                }
            }
            LazyColumn(contentPadding = PaddingValues(start = 12.dp, end = 12.dp, bottom = 18.dp)) {
                flashOffersItems(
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
    // The sheet is drawn outside the key block. It shows whenever a store is selected and closes
    // when the selection is cleared.
    selectedStore.value?.let { store ->
        FlashOffersSheet(
            store,
            { dismissStoreSheet(selectedStore) },
            { confirmStoreSheet(selectedStore, nav, scope, openingStoreFlag, context) },
            { claimStoreOffer(selectedStore, store, nav, scope, openingStoreFlag, context) },
        )
    }
    if (cityPickerFlag.value) {
        CityPicker(
            cityList.value ?: emptyList(),
            refreshingFlag.value,
            { requestLocation(context, locationPermissionLauncher, scope, refreshingFlag, nav, sharedPreferences, latitude, longitude, areaName, cityPickerFlag) },
            { hideCityPicker(cityPickerFlag) },
        ) { city -> saveSelectedCenter(sharedPreferences, latitude, longitude, areaName, cityPickerFlag, city) }
    }
}
