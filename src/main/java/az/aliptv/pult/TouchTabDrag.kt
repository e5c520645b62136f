package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

/**
 * Drag callback. ax and ay are shared refs, so leftover distance carries across calls. mode 0 sends
 * arrow keys; any other value sends swipes.
 */
internal class TouchTabDrag(
    private val ax: Ref.FloatRef,
    private val ay: Ref.FloatRef,
    private val mode: Int,
    private val scope: PointerInputScope,
    private val flash: MutableState<String>,
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(ch: PointerInputChange, offset: Offset) {
        ch.consume()
        ax.element += offset.x
        ay.element += offset.y
        if (mode == 0) {
            // D-pad mode: one arrow key per 46dp of accumulated drag
            val px = scope.run { 46.dp.toPx() }
            while (kotlin.math.abs(ax.element) >= px) {
                Tv.key(if (ax.element > 0) keyRight else keyLeft)
                // Subtracting one step keeps the remainder: 100px with a 46px step sends two keys
                // and leaves 8px.
                ax.element -= kotlin.math.sign(ax.element) * px
            }
            while (kotlin.math.abs(ay.element) >= px) {
                Tv.key(if (ay.element > 0) keyDown else keyUp)
                ay.element -= kotlin.math.sign(ay.element) * px
            }
        } else {
            // Swipe mode: a drag past 70dp sends a swipe across the screen centre, opposite to the finger
            val px = scope.run { 70.dp.toPx() }
            if (kotlin.math.abs(ay.element) >= px) {
                val cx: Int = Tv.screenW / 2
                val cy: Int = Tv.screenH / 2
                // The swipe length is 28% of the height, e.g. 1080 gives 302px, centred on cy
                // (540±151).
                val d: Int = (Tv.screenH * 0.28f).toInt()
                val ys: Int
                val ye: Int
                if (ay.element > 0) {
                    ys = cy + d / 2
                    ye = cy - d / 2
                } else {
                    ys = cy - d / 2
                    ye = cy + d / 2
                }
                Tv.swipe(cx, ys, cx, ye, 200)
                flash.value = if (ay.element > 0) "▼" else "▲"
                // Reset to zero, so leftover travel is dropped rather than carried over.
                ay.element = 0f
            }
            // Checked independently of the vertical drag, so a diagonal drag can fire both swipes.
            if (kotlin.math.abs(ax.element) >= px) {
                val cx: Int = Tv.screenW / 2
                val cy: Int = Tv.screenH / 2
                val d: Int = (Tv.screenW * 0.28f).toInt()
                val (xs, xe) = if (ax.element > 0) {
                    cx + d / 2 to cx - d / 2
                } else {
                    cx - d / 2 to cx + d / 2
                }
                Tv.swipe(xs, cy, xe, cy, 200)
                ax.element = 0f
            }
        }
    }
}
