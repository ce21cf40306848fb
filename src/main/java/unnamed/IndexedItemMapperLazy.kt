/*
 * Index-to-value function: looks up source at the index and passes the element through mapper.
 */
package unnamed

private class IndexedItemMapperLazy(
    private val mapper: (Any?) -> Any?,
    private val source: List<Any?>) : (Int) -> Any? {

    override fun invoke(i: Int): Any? {
        return getItem(i)
    }

    private fun getItem(i: Int): Any? {
        val transform = mapper
        val list = source
        // An out-of-range index throws before mapper runs.
        return transform(list[i])
    }
}
