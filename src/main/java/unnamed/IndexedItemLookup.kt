/*
 * Looks up the list element at a numeric index truncated to Int, then transforms it.
 */
package unnamed

class IndexedItemLookup(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Number) -> Any? {
    override fun invoke(p1: Number): Any? = itemAt(p1.toInt())

    private fun itemAt(i: Int): Any? = transform(items[i])
}
