/*
 * Sends the TV a delete key press each time it is invoked.
 */
package az.aliptv.pult

internal object PultTabDelete : Function0<Unit> {
    override fun invoke() {
        // 67 = KEYCODE_DEL
        Tv.key(67)
    }
}
