/*
 * Turns a key lookup by item into one by index into items.
 */
package az.aliptv.pult

class ItemKeyOf(
    private val key: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
