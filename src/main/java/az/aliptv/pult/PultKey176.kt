/*
 * Callback object that passes key code 176 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey176 : () -> Unit {
    override fun invoke() {
        Tv.key(176)
    }
}
