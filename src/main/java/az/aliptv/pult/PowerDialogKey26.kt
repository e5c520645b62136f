/*
 * Passes 26 to Tv.key, then runs the supplied onDismiss callback once that call returns.
 */
package az.aliptv.pult

class PowerDialogKey26(
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        Tv.key(26)
        onDismiss()
    }
}
