package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

internal class ScreenTabDrag(
        private val last: Ref.ObjectRef<Offset>,
        private val mode: Int,
        private val scope: PointerInputScope,
        private val cur: MutableState<Offset>,
    ) : Function2<PointerInputChange, Offset, Unit> {
        /**
         * Example: a 100-px drag in a 400-px view moves cur by 100/400*1.6 = 0.4. The result is
         * clamped to 0..1 so the cursor stays on screen.
         */
        override fun invoke(ch: PointerInputChange, amt: Offset) {
            // Consuming stops other handlers from reusing this change. last always holds the latest
            // finger position.
            ch.consume(); last.element = ch.position
            // kursor rejimində barmaq sürüşməsi kursoru hərəkət etdirir
            if (mode == 1) cur.value = Offset(
                (cur.value.x + amt.x / scope.size.width * 1.6f).coerceIn(0f, 1f),
                (cur.value.y + amt.y / scope.size.height * 1.6f).coerceIn(0f, 1f)
            )
        }
    }
