/*
 * A function that ignores its argument and always returns null.
 */
package unnamed

object NullResultFunction : Function1<Any?, Nothing?> {
    override fun invoke(itemValue: Any?): Nothing? {
        return null
    }
}
