/*
 * Function object that ignores its argument and always returns null.
 */
package unnamed

object NoOpFunction : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
