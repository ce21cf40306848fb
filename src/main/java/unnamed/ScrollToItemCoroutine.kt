/*
 * Animates the lazy list so that item i + 2 is scrolled to.
 */
package unnamed

import androidx.compose.foundation.lazy.LazyListState

suspend fun ScrollToItemCoroutine(
    state: LazyListState,
    i: Int
) {
    state.animateScrollToItem(i + 2)
}
