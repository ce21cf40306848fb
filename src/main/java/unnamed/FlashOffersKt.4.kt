package unnamed

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each pair is a sort key and its display label.
 */
val sortOptions = listOf(
    "normal" to "推荐",
    "distance" to "距离最近",
    "monthlySale" to "销量最高",
    "couponAmount" to "红包优惠"
)

fun areaNameState(preferences: SharedPreferences): MutableState<String> {
    val value = preferences.getString("area", "")
    return mutableStateOf(value ?: "")
}

fun longitudeState(preferences: SharedPreferences): MutableState<Double?> {
    val value = preferences.getString("lon", "")
    // A missing key or stored text that does not parse as a number both give null.
    return mutableStateOf(value?.toDoubleOrNull())
}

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
    // Only a location whose label differs from the current-position label is stored. clear() wipes
    // every key in this preferences file, not just lat, lon and area.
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
    // The sheet closes only after the state and preferences are updated. apply() writes to disk
    // asynchronously.
    sheetVisible.value = false
}

fun saveSelectedCenter(
    preferences: SharedPreferences,
    latitude: MutableState<Double?>,
    longitude: MutableState<Double?>,
    areaName: MutableState<String>,
    sheetVisible: MutableState<Boolean>,
    center: CityEntry
) {
    // The "中心" suffix means this label can never equal "当前位置", so a chosen city center is always
    // persisted.
    saveLocation(preferences, latitude, longitude, areaName, sheetVisible, center.latitude, center.longitude, "${center.name}中心")
}

@Composable
fun viewMoreItem(
    searchText: MutableState<String>,
    selectedScreenTitle: MutableState<String>,
    flashPrice: MutableState<Boolean>,
    searchCount: MutableState<Int>,
    scope: LazyItemScope
) {
    val colors = ThemeColors
    // The corner radius is half the height (44 / 2 = 22), which gives a pill shape.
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

fun onAreaConfirmed(
    searchText: MutableState<String>,
    selectedScreenTitle: MutableState<String>,
    flashPrice: MutableState<Boolean>,
    searchCount: MutableState<Int>
) {
    selectedScreenTitle.value = searchText.value
    flashPrice.value = true
    // Bumping the counter changes its state even when the search text is the same as before.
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
    // This returns without doing anything while an earlier lookup is still running. The flag is
    // only set once the coroutine starts.
    if (loading.value) return
    scope.launch {
        loading.value = true

        try {
            val location = context.getLastKnownLocation()
            if (location != null) {
                saveLocation(preferences, latitude, longitude, areaName, sheetVisible,
                    location.latitude, location.longitude, "当前位置")
            } else {
                eventSink.showMessage("未取得位置，请选择城市")
            }
        } finally {
            loading.value = false
        }
    }
}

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
    // Without the permission, only the request is launched. No lookup happens on this path.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        locateCurrentPosition(scope, loading, context, eventSink, preferences, latitude, longitude, areaName, sheetVisible)
    else launcher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
}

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

val accentColor = Color(0xFFE85D00)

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
