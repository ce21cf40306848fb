/*
 * File-private callback that accepts any argument and always returns null.
 */
package unnamed

private object NoOpVoidCallback : (Any?) -> Void? {

    override fun invoke(p1: Any?): Void? {
        return null
    }
}
