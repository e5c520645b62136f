/*
 * Callback object that passes key code 88 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey88 : () -> Unit {
    override fun invoke() {
        Tv.key(88)
    }
}
