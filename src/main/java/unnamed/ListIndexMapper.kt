/*
 * Index-based wrapper around a per-item function. Each call applies the function to list[index],
 * and an out-of-range index throws.
 */
package unnamed

class ListIndexMapper<T>(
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
