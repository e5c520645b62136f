/*
 * Callback object that passes key code 167 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey167 : () -> Unit {
    override fun invoke() {
        Tv.key(167)
    }
}
