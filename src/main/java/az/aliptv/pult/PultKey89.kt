/*
 * Callback object that passes key code 89 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey89 : () -> Unit {
    override fun invoke() {
        Tv.key(89)
    }
}
