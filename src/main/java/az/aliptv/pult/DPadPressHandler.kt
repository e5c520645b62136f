/*
 * Turns a touch on the pad into a key code by where it lands, sends that key once with haptic
 * feedback, then waits in repeatWhilePressed until the finger lifts.
 */
package az.aliptv.pult

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope
import kotlin.math.abs
import kotlin.math.hypot

/** D-pad üçün tək ümumi mexanizm: basılanda dərhal göndərilir və saxlanılanda təkrarlanır. */
internal suspend fun PressGestureScope.handleDPadPress(
    pointerScope: PointerInputScope,
    hapticFeedback: HapticFeedback,
    pressed: MutableIntState,
    offset: Offset,
) {
    // Half the width serves as the centre on both axes, so the zones assume a square pad.
    val half = pointerScope.size.width / 2f
    val dx = offset.x - half
    val dy = offset.y - half
    // Mərkəzdəki dairə OK-dir, kənarlar isə ən böyük meylə görə istiqamətdir.
    val code = when {
        // Example: width 200 gives half 100, so touches within 38 px of the centre send OK.
        hypot(dx, dy) < half * 0.38f -> keyOk
        // When the two offsets are equal, the vertical branches decide.
        abs(dx) > abs(dy) -> if (dx > 0) keyRight else keyLeft
        dy > 0 -> keyDown
        else -> keyUp
    }
    // Pressed holds the active code while the touch lasts.
    pressed.intValue = code
    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
    Tv.key(code)
    // coroutineScope returns only after the repeat job has ended, so the reset below happens after
    // release.
    coroutineScope {
        repeatWhilePressed(code, this)
    }
    pressed.intValue = -1
}
