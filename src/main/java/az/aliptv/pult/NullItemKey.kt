/*
 * A key function that returns null for any argument it is given.
 */
package az.aliptv.pult

object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(i: Any?): Nothing? = null
}
