/*
 * Callback object that passes key code 178 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey178 : () -> Unit {
    override fun invoke() {
        Tv.key(178)
    }
}
