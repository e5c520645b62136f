/*
 * Callback object that passes the keyRight constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardRightKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyRight)
    }
}
