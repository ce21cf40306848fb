package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Small state accessors, the flash logo composable and the IME-done handler.
fun getIntStateValue(state: MutableIntState): Int {
    return state.intValue
}

fun setBooleanState(state: MutableState<Boolean>, visible: Boolean) {
    setSheetVisible(state, visible)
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
    // Number.toInt() truncates toward zero, so 3.9 becomes 3.
    return state.value.toInt()
}

fun getStringState(state: MutableState<String>): String {
    return readText(state)
}

fun setNumberState(state: MutableState<Int>, value: Int) {
    state.value = value
}

fun getDoubleState(state: MutableState<Double>): Double? {
    return readPrice(state)
}

fun onFlashAction(scope: ol0, sink: EventSink, state: MutableState<String>, otherState: MutableState<String>) {
    loadAndFilterItems(scope, sink, state, otherState)
}

fun setStringState(state: MutableState<String>, s: String) {
    writeText(state, s)
}

// Shows the offer image if there is one, otherwise a rounded tile with the first two characters of the title.
@Composable
fun FlashLogo(offer: CpsApi.FlashStore, logoSize: Int) {
    // An empty image string falls through to the lettered tile, so both branches keep the same
    // size and corner radius.
    if (offer.image.length > 0) {
        ComposeWidgets.rebatePhoto(
            offer.image,
            Modifier.size(logoSize.dp).clip(RoundedCornerShape((logoSize / 4.6).dp)),
            false
        )
        // Returning here keeps the fallback tile from drawing over the photo.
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
            text = StringSlices.takeFirst(offer.title, 2),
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
    // The input is trimmed before it is stored, so leading or trailing spaces never reach the
    // result state.
    setStatusText(resultState, StringUtils.trim(getText(inputState)).toString())
    // With force false, focus is not taken away from a node that refuses to release it.
    manager.clearFocus(force = false)
}

fun setTextState(state: MutableState<String>, s: String) {
    writeTitle(state, s)
}
