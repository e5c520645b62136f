/*
 * Callback object that passes key code 24 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey24 : () -> Unit {
    override fun invoke() {
        Tv.key(24)
    }
}
