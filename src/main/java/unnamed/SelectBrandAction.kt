/*
 * A click handler that writes the captured brand's id into the shared string state each time it is
 * invoked.
 */
package unnamed

import androidx.compose.runtime.MutableState

class SelectBrandAction(
    private val brand: Brand,
    private val state: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectItem()
    }

    private fun selectItem() {
        state.setStateText(brand.id)
    }
}

fun MutableState<String>.setStateText(text: String) { value = text }
