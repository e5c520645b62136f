/*
 * Sends the TV a search key press each time it is invoked.
 */
package az.aliptv.pult

internal object PultTabSearch : Function0<Unit> {
    override fun invoke() {
        // 84 = KEYCODE_SEARCH
        Tv.key(84)
    }
}
