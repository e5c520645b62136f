/*
 * Callback object that passes key code 279 to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardKey279 : () -> Unit {
    override fun invoke() {
        Tv.key(279)
    }
}
