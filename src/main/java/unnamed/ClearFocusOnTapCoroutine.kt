/*
 * Clears keyboard focus when a press lands outside the dropdown's bounds while the dropdown is
 * open. The suspend extension runs inside a pointer-input scope. It waits for the first press,
 * then reads the field and dropdown layout coordinates from shared Compose state. It acts only
 * when the open flag is set and both coordinates are present and attached. The three top-level
 * readers just return each state's current value.
 */
package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.layout.LayoutCoordinates

class ClearFocusOnTapCoroutine(
    private val focusManager: FocusManager,
    private val coordinatesState: MutableState<LayoutCoordinates?>,
    private val innerCoordinatesState: MutableState<LayoutCoordinates?>,
    private val dropdownOpenState: MutableState<Boolean>,
) {
    // Clears focus when a press lands outside the dropdown while it is open
    suspend fun AwaitPointerEventScope.run() {
        // The Initial pass with requireUnconsumed false lets this handler see the press before
        // child handlers, even if a child later consumes it.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        val fieldCoordinates = getCoordinates(coordinatesState)
        val dropdownCoordinates = readCoordinates(innerCoordinatesState)
        // A closed dropdown, or coordinates that are null or detached, end the handler without
        // touching focus.
        if (isDropdownOpen(dropdownOpenState) && fieldCoordinates != null && fieldCoordinates.isAttached && dropdownCoordinates != null && dropdownCoordinates.isAttached) {
            // Maps the dropdown's bounding box into the local space of fieldCoordinates, and the
            // press position is then tested against that box.
            val fieldBounds = fieldCoordinates.localBoundingBoxOf(dropdownCoordinates)
            if (!fieldBounds.contains(down.position)) {
                focusManager.clearFocus()
            }
        }
    }
}

fun getCoordinates(state: MutableState<LayoutCoordinates?>): LayoutCoordinates? = state.value
fun readCoordinates(state: MutableState<LayoutCoordinates?>): LayoutCoordinates? = state.value
fun isDropdownOpen(state: MutableState<Boolean>): Boolean = state.value
