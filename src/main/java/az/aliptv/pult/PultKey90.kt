/*
 * Callback object that passes key code 90 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey90 : () -> Unit {
    override fun invoke() {
        Tv.key(90)
    }
}
