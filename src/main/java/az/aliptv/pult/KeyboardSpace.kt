/*
 * Stateless singleton callback that passes code 62 to Tv.key on every invocation.
 */
package az.aliptv.pult

internal object KeyboardSpace : (() -> Unit) {
    override fun invoke() {
        Tv.key(62)
    }
}
