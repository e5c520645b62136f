/*
 * Callback object that passes the keyBack constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultBackKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyBack)
    }
}
