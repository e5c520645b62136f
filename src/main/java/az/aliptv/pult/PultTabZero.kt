/*
 * Sends the TV the digit zero key each time it is invoked.
 */
package az.aliptv.pult

internal object PultTabZero : Function0<Unit> {
    override fun invoke() {
        // 7 = KEYCODE_0
        Tv.key(7)
    }
}
