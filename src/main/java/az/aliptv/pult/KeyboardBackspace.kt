/*
 * Stateless singleton callback that passes code 67 to Tv.key on every invocation.
 */
package az.aliptv.pult

internal object KeyboardBackspace : (() -> Unit) {
    override fun invoke() {
        Tv.key(67)
    }
}
