/*
 * Passes keyHome to Tv.key each time this no-argument callback runs, holding no state between
 * calls.
 */
package az.aliptv.pult

internal object TouchTabHome : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyHome)
    }
}
