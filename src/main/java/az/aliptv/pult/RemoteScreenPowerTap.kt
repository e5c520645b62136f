/*
 * Tap handler that ignores the tap position and sets the shared power state to true, never back to
 * false.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class RemoteScreenPowerTap(
        private val power: MutableState<Boolean>,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
        power.value = true
    }
    }
