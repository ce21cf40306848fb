/*
 * Lets the user choose a city from a two-pane bottom sheet, or finds one from the device's
 * position. The sheet builds its region list from `cities`. Tapping a region filters the right
 * pane, and tapping a city reports it through `onSelect`. `findCityByLocation` chains three steps:
 * get a fix, reverse-geocode it on the IO dispatcher, then match the address names against the
 * candidates. Both sides of the match go through `normalizeCityName`. Any step that fails, from no
 * geocoder to no provider, timeout or IO error, yields null.
 */
package unnamed

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.IOException
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CityPicker(
    cities: List<CityEntry>,
    useLocation: Boolean,
    onLocate: () -> Unit,
    onDismiss: () -> Unit,
    onSelect: (CityEntry) -> Unit,
) {
    // `distinct` keeps first-seen order, so regions appear in the order they first occur in
    // `cities`.
    val regions = remember(cities) { cities.map { it.region }.distinct() }
    // Despite its name, this holds a region. It resets to the first region whenever `cities`
    // changes. With no cities, both panes stay empty.
    var selectedCity by remember(cities) { mutableStateOf(regions.getOrNull(0) ?: "") }
    // This is not remembered, so it is refiltered on every recomposition.
    val filteredCities = cities.filter { it.region == selectedCity }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = AppColors.sheetBackground()) {
        Column(
            Modifier.fillMaxWidth().fillMaxHeight(0.85f).padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("选择城市", color = AppColors.textPrimary(), fontSize = 18.sp)
            // `useLocation` only enables the button. The caller decides what `onLocate` does.
            Btn("使用当前位置", onLocate, height = 36.dp, enabled = useLocation)
            // `weight(1f)` gives the row the height left in the 85% column, so each list scrolls
            // within it.
            Row(Modifier.fillMaxWidth().weight(1f), Arrangement.Start, Alignment.Top) {
                LazyColumn(Modifier.weight(0.43f)) {
                    items(regions) { region ->
                        Text(
                            region,
                            Modifier.fillMaxWidth().clickable { selectedCity = region }
                                .padding(10.dp),
                            color = if (region == selectedCity) AppColors.selectedText()
                            else AppColors.normalText()
                        )
                    }
                }
                LazyColumn(Modifier.weight(0.57f)) {
                    // Keys must be unique within a region, because the lazy list rejects duplicate
                    // keys.
                    items(filteredCities, key = { it.id }) { city ->
                        Text(
                            city.name,
                            Modifier.fillMaxWidth().clickable { onSelect(city) }
                                .padding(horizontal = 6.dp, vertical = 12.dp),
                            color = AppColors.textPrimary(),
                            fontSize = 15.sp
                        )
                    }
                }
            }
        }
    }
}

suspend fun findCityByLocation(context: Context, candidates: List<CityEntry>): CityEntry? {
    if (!Geocoder.isPresent()) return null
    val location = getLastKnownLocation(context) ?: return null
    val locations = withContext(Dispatchers.IO) { reverseGeocode(context, location) }
    // At most one address comes back. Within it, locality is tried before subAdminArea, then
    // adminArea, and the first candidate that matches wins.
    locations.forEach { address ->
        if (address.countryCode !in setOf("CN", "HK", "MO", "TW")) return@forEach
        listOfNotNull(address.locality, address.subAdminArea, address.adminArea).forEach { name ->
            candidates.firstOrNull { normalizeCityName(it.name) == normalizeCityName(name) }
                ?.let { return it }
        }
    }
    return null
}

// Requests a current fix from the first available and enabled provider, giving up after 10 seconds.
suspend fun getLastKnownLocation(
    context: Context
): Location? {
    val manager = context.getSystemService(LocationManager::class.java) ?: return null
    // Fused is preferred over network, and network over GPS. A provider must both exist on the
    // device and be enabled.
    val provider = listOf(LocationManager.FUSED_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        .firstOrNull { manager.allProviders.contains(it) && manager.isProviderEnabled(it) } ?: return null
    return withTimeoutOrNull(10_000L) {
        suspendCancellableCoroutine { continuation ->
            val cancellationSignal = CancellationSignal()
            // When the timeout fires, the coroutine is cancelled and this cancels the pending
            // request.
            continuation.invokeOnCancellation { cancellationSignal.cancel() }
            try {
                LocationManagerCompat.getCurrentLocation(
                    manager, provider, cancellationSignal, ContextCompat.getMainExecutor(context)
                ) {
                    // The callback runs on the main executor and may deliver null when no fix is
                    // obtained.
                    continuation.resume(it)
                }
            } catch (_: SecurityException) {
                continuation.resume(null)
            }
        }
    }
}

private fun reverseGeocode(context: Context, location: Location): List<Address> {
    return try {
        // The Chinese locale makes the returned names comparable with the list entries. The call
        // blocks, which is why the caller moves it to IO.
        Geocoder(context, Locale.SIMPLIFIED_CHINESE)
            .getFromLocation(location.latitude, location.longitude, 1) ?: emptyList()
    } catch (_: IOException) {
        emptyList()
    }
}

// Strips the region and city suffixes so geocoder names match the list entries.
fun normalizeCityName(name: String): String {
    // Trimming happens first, then each suffix is removed once, in this order: 香港特别行政区 becomes 香港,
    // and 上海市 becomes 上海.
    return name.trim().removeSuffix("特别行政区").removeSuffix("市")
}
