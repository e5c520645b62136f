/*
 * Callback object that passes key code 85 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey85 : () -> Unit {
    override fun invoke() {
        Tv.key(85)
    }
}
