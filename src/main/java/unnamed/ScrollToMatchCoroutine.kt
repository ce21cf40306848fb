/*
 * Scrolls to an offset proportional to the matching category's index; with maxValue 800 and 5
 * categories, index 2 gives 800*2/4 = 400.
 */
package unnamed

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State

suspend fun ScrollToMatchCoroutine(
    categories: List<Category>,
    scrollState: ScrollState,
    state: State<String>
) {
    // 滚动到所选分类对应的位置
    val idx = categories.indexOfFirst { it.id == state.getStateText() }
    // When no category matches, the scroll position is left unchanged.
    if (idx >= 0) {
        val target = (scrollState.maxValue * idx) / (categories.size - 1).coerceAtLeast(1)
        scrollState.animateScrollTo(target)
    }
}

fun State<String>.getStateText(): String = value
