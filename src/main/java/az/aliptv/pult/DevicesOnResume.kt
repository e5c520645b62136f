/*
 * Wraps onResume as a tap handler that does not use the position.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset

internal class DevicesOnResume(
    private val onResume: () -> Unit,
) : ((Offset) -> Unit) {
    override fun invoke(offset: Offset) {
        onResume()
    }
}
