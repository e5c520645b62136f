/*
 * Tap handler that sets both shared float references ax and ay to zero, ignoring the tap position.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset
import kotlin.jvm.internal.Ref

internal class TouchTabReset(
        private val ax: Ref.FloatRef,
        private val ay: Ref.FloatRef,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
        ax.element = 0f; ay.element = 0f
    }
    }
