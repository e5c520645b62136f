/*
 * Pointer handler that ignores the tap position and just calls onClick.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset

internal class DeviceRowOnClick(
    private val onClick: () -> Unit,
) : ((Offset) -> Unit) {
    override fun invoke(offset: Offset) {
        onClick()
    }
}
