package az.aliptv.pult

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class ScreenTabSwipe(
        private val m: Int,
        private val s: Ref.ObjectRef<Offset>,
        private val scope: PointerInputScope,
        private val l: Ref.ObjectRef<Offset>,
    ) : Function0<Unit> {
        /**
         * Sends a swipe only when m is 0, because in other modes dragging already moved cur. Both
         * ends use the same view-to-screen scaling as a tap.
         */
        override fun invoke() {
            // sürüşmə → başlanğıc nöqtədən son nöqtəyə barmaq sürüşməsi
            if (m == 0) Tv.swipe(
                (s.element.x / scope.size.width * Tv.screenW).toInt(),
                (s.element.y / scope.size.height * Tv.screenH).toInt(),
                (l.element.x / scope.size.width * Tv.screenW).toInt(),
                (l.element.y / scope.size.height * Tv.screenH).toInt(), 300
            )
        }
    }
