package az.aliptv.pult

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class ScreenTabSwipe(
        private val mode: Int,
        private val start: Ref.ObjectRef<Offset>,
        private val scope: PointerInputScope,
        private val last: Ref.ObjectRef<Offset>,
    ) : Function0<Unit> {
        /**
         * Sends a swipe only when mode is 0, because in other modes dragging already moved cur. Both
         * ends use the same view-to-screen scaling as a tap.
         */
        override fun invoke() {
            // sürüşmə → başlanğıc nöqtədən son nöqtəyə barmaq sürüşməsi
            if (mode == 0) Tv.swipe(
                (start.element.x / scope.size.width * Tv.screenW).toInt(),
                (start.element.y / scope.size.height * Tv.screenH).toInt(),
                (last.element.x / scope.size.width * Tv.screenW).toInt(),
                (last.element.y / scope.size.height * Tv.screenH).toInt(), 300
            )
        }
    }
