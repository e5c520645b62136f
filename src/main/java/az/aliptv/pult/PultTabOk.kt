/*
 * Sends the TV the key held in keyOk on each invocation.
 */
package az.aliptv.pult

internal object PultTabOk : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyOk)
    }
}
