/*
 * Turns a content type lookup by item into one by index into items.
 */
package az.aliptv.pult

class ItemContentTypeOf(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
