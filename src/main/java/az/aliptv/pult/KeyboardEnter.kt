/*
 * Stateless singleton callback that passes code 66 to Tv.key on every invocation.
 */
package az.aliptv.pult

internal object KeyboardEnter : (() -> Unit) {
    override fun invoke() {
        Tv.key(66)
    }
}
