/*
 * Callback that restores the search text to the given keyword and sets visibleState to false. The
 * two top-level setters just write the passed value into the state.
 */
package unnamed

import androidx.compose.runtime.MutableState

class ResetSearchAction(
    private val keyword: String,
    private val textState: MutableState<String>,
    private val visibleState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        resetSearch()
    }

    fun resetSearch() {
        updateText(textState, keyword)
        setVisibleFlag(visibleState, false)
    }
}

fun updateText(state: MutableState<String>, text: String) { state.value = text }
fun setVisibleFlag(state: MutableState<Boolean>, flag: Boolean) { state.value = flag }
