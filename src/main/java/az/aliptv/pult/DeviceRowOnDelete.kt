/*
 * Tap handler that drops the Offset and forwards to the onDelete callback.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset

internal class DeviceRowOnDelete(
    private val onDelete: () -> Unit,
) : ((Offset) -> Unit) {
    override fun invoke(offset: Offset) {
        onDelete()
    }
}
