/*
 * Callback object that passes key code 166 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey166 : () -> Unit {
    override fun invoke() {
        Tv.key(166)
    }
}
