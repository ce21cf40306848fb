/*
 * Maps an index to transform applied to that list element; an out-of-range index throws.
 */
package unnamed

class IndexedItemProvider(
    val transform: Function1<Any?, Any?>,
    val items: List<Any?>,
) : Function1<Int, Any?> {
    fun getItem(index: Int): Any? {
        return transform.invoke(items[index])
    }

    override fun invoke(index: Int): Any? {
        return getItem(index)
    }
}
