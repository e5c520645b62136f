/*
 * Pointer handler that sets the add flag to true on any tap, whatever its position.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class OpenAddDevice(
    private val add: MutableState<Boolean>,
) : ((Offset) -> Unit) {
    override fun invoke(offset: Offset) {
        add.value = true
    }
}
