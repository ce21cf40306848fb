/*
 * Maps a numeric index, truncated to Int, to the transformed list element.
 */
package unnamed

class IndexedItemGetter(
    private val transform: (Any?) -> Any?,
    private val items: List<Any?>
) : (Number) -> Any? {
    override fun invoke(p1: Number): Any? = itemAt(p1.toInt())

    private fun itemAt(i: Int): Any? = transform(items[i])
}
