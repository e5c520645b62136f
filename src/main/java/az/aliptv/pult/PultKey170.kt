/*
 * Callback object that passes key code 170 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey170 : () -> Unit {
    override fun invoke() {
        Tv.key(170)
    }
}
