/*
 * Callback object that passes key code 87 to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultKey87 : () -> Unit {
    override fun invoke() {
        Tv.key(87)
    }
}
