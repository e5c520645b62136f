/*
 * Callback object that passes key code 172 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey172 : () -> Unit {
    override fun invoke() {
        Tv.key(172)
    }
}
