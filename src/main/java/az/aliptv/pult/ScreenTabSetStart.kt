/*
 * Records the touch-down offset in both start and last, so a gesture with no drag ends where it
 * began.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class ScreenTabSetStart(
        private val start: Ref.ObjectRef<Offset>,
        private val last: Ref.ObjectRef<Offset>,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
            start.element = offset; last.element = offset
        }
    }
