/*
 * Adapts onWake to an Offset handler, ignoring where the tap landed.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset

internal class DeviceRowOnWake(
    private val onWake: () -> Unit,
) : ((Offset) -> Unit) {
    override fun invoke(offset: Offset) {
        onWake()
    }
}
