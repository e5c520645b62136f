/*
 * Callback object that passes key code 277 to Tv.key on every invocation.
 */
package az.aliptv.pult

object KeyboardKey277 : () -> Unit {
    override fun invoke() {
        Tv.key(277)
    }
}
