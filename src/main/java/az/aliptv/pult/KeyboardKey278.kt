/*
 * Callback object that passes key code 278 to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardKey278 : () -> Unit {
    override fun invoke() {
        Tv.key(278)
    }
}
