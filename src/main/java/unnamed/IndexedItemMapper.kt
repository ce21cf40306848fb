/*
 * Acts as an (Int) -> Any? function returning mapper applied to source at that index.
 */
package unnamed

private class IndexedItemMapper(
    private val mapper: (Any?) -> Any?,
    private val source: List<Any?>) : (Int) -> Any? {

    override fun invoke(i: Int): Any? {
        return getItem(i)
    }

    private fun getItem(i: Int): Any? {
        val transform = mapper
        val list = source
        // An index outside source throws from the list access.
        return transform(list[i])
    }
}
