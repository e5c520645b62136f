/*
 * Callback object that passes key code 61 to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardKey61 : () -> Unit {
    override fun invoke() {
        Tv.key(61)
    }
}
