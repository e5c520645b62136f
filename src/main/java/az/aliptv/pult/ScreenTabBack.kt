/*
 * Sends the TV the key held in keyBack on each invocation.
 */
package az.aliptv.pult

internal object ScreenTabBack : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyBack)
    }
}
