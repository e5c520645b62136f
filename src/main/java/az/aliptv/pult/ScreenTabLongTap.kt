package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ScreenTabLongTap(
        private val mode: Int,
        private val scope: PointerInputScope,
        private val cur: MutableState<Offset>,
    ) : Function1<Offset, Unit> {
        /**
         * When mode is 0, the view-pixel offset is scaled to screen pixels. Otherwise cur, kept in
         * 0..1 by dragging, is scaled instead.
         */
        override fun invoke(offset: Offset) {
            // uzun toxunuş
            if (mode == 0) Tv.longTap(
                (offset.x / scope.size.width * Tv.screenW).toInt(),
                (offset.y / scope.size.height * Tv.screenH).toInt()
            ) else Tv.longTap(
                (cur.value.x * Tv.screenW).toInt(),
                (cur.value.y * Tv.screenH).toInt()
            )
        }
    }
