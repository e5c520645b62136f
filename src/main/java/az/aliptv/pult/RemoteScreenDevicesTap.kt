/*
 * Tap handler that ignores the tap position and only runs the supplied onDevices callback.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset

internal class RemoteScreenDevicesTap(
        private val onDevices: () -> Unit,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
        onDevices()
    }
    }
