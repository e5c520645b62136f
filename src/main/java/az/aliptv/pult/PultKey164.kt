/*
 * Callback object that passes key code 164 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey164 : () -> Unit {
    override fun invoke() {
        Tv.key(164)
    }
}
