package az.aliptv.pult

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class ScreenTabSetStart(
        private val s: Ref.ObjectRef<Offset>,
        private val l: Ref.ObjectRef<Offset>,
    ) : Function1<Offset, Unit> {
        /**
         * Both ends start equal, so a drag without movement has matching ends.
         */
        override fun invoke(offset: Offset) {
            s.element = offset; l.element = offset
        }
    }
