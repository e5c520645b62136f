/*
 * Tap handler that writes its fixed i into the shared tab state, ignoring where the tap landed, so
 * readers of that state see the new index.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset

internal class RemoteScreenTabTap(
        private val i: Int,
        private val tab: MutableIntState,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
            tab.intValue = i
        }
    }
