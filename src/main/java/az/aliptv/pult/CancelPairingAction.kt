/*
 * Stateless singleton callback that calls Tv.cancelPairing each time it is invoked.
 */
package az.aliptv.pult

internal object CancelPairingAction : (() -> Unit) {
    override fun invoke() {
        Tv.cancelPairing()
    }
}
