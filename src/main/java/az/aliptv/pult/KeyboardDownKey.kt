/*
 * Callback object that passes the keyDown constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardDownKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyDown)
    }
}
