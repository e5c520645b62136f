/*
 * Callback object that passes the keyHome constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultHomeKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyHome)
    }
}
