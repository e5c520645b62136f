/*
 * Callback object that passes key code 25 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey25 : () -> Unit {
    override fun invoke() {
        Tv.key(25)
    }
}
