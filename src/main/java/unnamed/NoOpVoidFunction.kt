/*
 * Function object that discards its input and returns null on every call.
 */
package unnamed

object NoOpVoidFunction : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
