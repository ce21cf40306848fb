/*
 * Turns a per-item function into an index lookup. Invoking applies it to list[index], and an
 * out-of-range index throws.
 */
package unnamed

class ListElementMapper<T>(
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
