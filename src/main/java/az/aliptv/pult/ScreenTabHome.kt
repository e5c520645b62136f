/*
 * Sends the TV the key held in keyHome on each invocation.
 */
package az.aliptv.pult

internal object ScreenTabHome : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyHome)
    }
}
