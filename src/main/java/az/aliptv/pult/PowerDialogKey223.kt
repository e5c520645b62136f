/*
 * Passes 223 to Tv.key, then runs the supplied onDismiss callback once that call returns.
 */
package az.aliptv.pult

class PowerDialogKey223(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Tv.key(223)
        onDismiss()
    }
}
