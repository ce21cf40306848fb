/*
 * Adapts a per-item function to take an index, applying it to list[index]; an out-of-range index
 * throws.
 */
package unnamed

class ListEntryMapper<T>(
    private val function: Function1<T, Any?>,
    private val list: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return mapItemAt(index)
    }

    fun mapItemAt(index: Int): Any? {
        return function(list[index])
    }
}
