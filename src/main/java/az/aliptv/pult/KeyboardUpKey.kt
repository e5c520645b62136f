/*
 * Callback object that passes the keyUp constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardUpKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyUp)
    }
}
