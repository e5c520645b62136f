/*
 * Callback object that passes the keyMenu constant to Tv.key on every invocation.
 */
package az.aliptv.pult

object PultMenuKey : () -> Unit {
    override fun invoke() {
        Tv.key(keyMenu)
    }
}
