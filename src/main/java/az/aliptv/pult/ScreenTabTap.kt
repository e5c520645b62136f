/*
 * Forwards a tap to the TV in screen pixels: at the touch point in mode 0, otherwise at the shared
 * cursor.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ScreenTabTap(
        private val mode: Int,
        private val scope: PointerInputScope,
        private val cur: MutableState<Offset>,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
            // Mode 0 maps view pixels to screen pixels; e.g. x 270 in a 540-wide view with screenW
            // 1920 gives 960.
            if (mode == 0) {
                // toxunuş → ekranda həmin nöqtə basılsın
                Tv.tap(
                    (offset.x / scope.size.width * Tv.screenW).toInt(),
                    (offset.y / scope.size.height * Tv.screenH).toInt()
                )
            } else Tv.tap(
                (cur.value.x * Tv.screenW).toInt(),
                (cur.value.y * Tv.screenH).toInt()
            )
        }
    }
