/*
 * Callback object that passes the keyLeft constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardLeftKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyLeft)
    }
}
