/*
 * Loads the next page of products into shared list state and updates the paging flags. It queries
 * either the Meituan search or the general search. The Meituan search pages by a cursor kept in
 * brandTextState, and the general search pages by pageCountState plus one. Results are appended
 * only if their ids are not in seedItems and not repeated within the page, and then the page count
 * increments. The loading flag is cleared in finally, whether the call succeeded or threw.
 */
package unnamed

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class LoadCouponsCoroutine(
    private val mixed: Boolean,
    private val source: String,
    private val platform: String,
    private val keyword: String,
    private val seedItems: List<ProductItem>,
    private val viewModel: LedgerViewModel,
    private val searchTextState: MutableState<String>,
    private val brandTextState: MutableState<String>,
    private val hasMoreState: MutableState<Boolean>,
    private val pageCountState: MutableIntState,
    private val itemListState: MutableState<List<ProductItem>>,
    private val loadingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        run()
    }

    private suspend fun run() {
        try {
            // With mixed on and a non-feed source, "subsidy" maps to "pdd" and any other source
            // maps to "jd"; otherwise platform is used unchanged. Example: mixed with source
            // "subsidy" gives "pdd".
            val sourcePlatform = if (mixed && source != "feed") {
                if (source == "subsidy") "pdd" else "jd"
            } else {
                platform
            }

            val result = if (platform == "meituan") {
                val mtPage = CpsApi.searchMeituanProducts(
                    getSearchText(searchTextState),
                    keyword,
                    getBrandText(brandTextState),
                )
                // The returned cursor overwrites brandTextState, so the next Meituan call sends it
                // as the third search argument.
                setCouponText(brandTextState, mtPage.nextCursor)
                // Set true when Meituan reports no further pages.
                setHiddenFlag(hasMoreState, !mtPage.hasMore)
                mtPage.items
            } else {
                // Page numbers sent are one-based from the current count, so a count of 0 requests
                // page 1. fetchPool carries the source only for an empty query outside the feed.
                CpsApi.searchProducts(
                    query = getSearchText(searchTextState),
                    platform = sourcePlatform,
                    page = readIndex(pageCountState) + 1,
                    fetchPool = if (getSearchText(searchTextState).isEmpty() && source != "feed") source else "",
                )
            }

            // add returns false for an id already seen, which drops items already in seedItems and
            // duplicates within this page.
            val existingIds = HashSet(seedItems.map { it.id })
            val mergedItem = ArrayList<ProductItem>()
            for (item in result) {
                if (existingIds.add(item.id)) {
                    mergedItem.add(item)
                }
            }
            // The plus operator builds a new list, so observers of itemListState see a changed
            // value.
            itemListState.value += mergedItem
            // The count is incremented before the check below. When it reaches 100 after the
            // hundredth page, 100 < 100 fails and the flag is set.
            pageCountState.intValue = readIndex(pageCountState) + 1
            // The flag stays cleared only while more results can still be loaded
            setHiddenFlag(
                hasMoreState,
                !(!getHiddenFlag(hasMoreState) && (platform == "meituan" || mergedItem.isNotEmpty()) && readIndex(pageCountState) < 100),
            )
        } catch (error: ApiException) {
            // Only ApiException is caught here; its message is passed to the view model, and other
            // exceptions propagate after finally runs.
            viewModel.showError(error.message)
        } finally {
            setToggle(loadingState, false)
        }
    }
}

/**
 * Thin accessors over Compose state. Here getBrandText and setCouponText work on the state that
 * holds the Meituan cursor.
 */
fun getBrandText(state: MutableState<String>): String = state.value
fun setCouponText(state: MutableState<String>, value: String) { state.value = value }
fun getHiddenFlag(state: MutableState<Boolean>): Boolean = state.value
fun setHiddenFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun readIndex(state: MutableIntState): Int = state.intValue
fun setToggle(state: MutableState<Boolean>, value: Boolean) { state.value = value }
