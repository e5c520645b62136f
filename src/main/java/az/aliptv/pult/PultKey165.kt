/*
 * Callback object that passes key code 165 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey165 : () -> Unit {
    override fun invoke() {
        Tv.key(165)
    }
}
