/*
 * Compose pieces for a TV remote-control screen: Android key codes plus button widgets that send
 * them. KeyBtn passes its handler through pressRepeat, so a key fires the moment it is touched,
 * with haptic feedback, a slight shrink while held, and optional auto-repeat. Chip and GoldBtn
 * instead fire on a completed tap, with no repeat or shrink. Colours GoldBrush, GoldText and Txt
 * are shared across these widgets.
 */
package az.aliptv.pult

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Android key codes sent to the TV.
val keyUp = 19

val keyDown = 20

val keyLeft = 21

val keyRight = 22

val keyOk = 23

val keyHome = 3

val keyBack = 4

val keyMenu = 82

// Fires once on press; when repeat is set, keeps firing while the press is held.
@Composable
fun Modifier.pressRepeat(
    repeat: Boolean = true,
    onFire: () -> Unit,
): Modifier {

    // Read during composition, because the onPress lambda later runs in a gesture coroutine where
    // CompositionLocals cannot be read.
    val haptic = LocalHapticFeedback.current

    // The gesture coroutine is keyed only on repeat, so it outlives recompositions; this keeps it
    // calling the newest onFire without restarting gesture detection.
    val currentFire by rememberUpdatedState(onFire)

    var down by remember { mutableStateOf(false) }

    // Shrinks the element to 93% while the pointer is down, animating back when it is released or
    // cancelled.
    val scale by animateFloatAsState(if (down) 0.93f else 1f, label = "press")

    // Keying on repeat restarts the detector whenever repeat changes, so the new value takes
    // effect.
    return scale(scale).pointerInput(repeat) {
        detectTapGestures(

            onPress = {

                down = true

                haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)

                currentFire()

                coroutineScope {

                    // A 1000 ms hold fires at 0 (above), 450, 580, 710, 840 and 970 ms: six calls
                    // in total.
                    val job = if (repeat) launch {

                        delay(450)

                        while (true) {

                            currentFire()

                            delay(130)

                        }

                    } else null

                    // Returns on release or on cancellation. The job must then be cancelled,
                    // because coroutineScope waits for its children, and the endless loop would
                    // otherwise keep it from returning and leave down stuck at true.
                    tryAwaitRelease()

                    job?.cancel()

                }

                down = false

            },

            )

    }

}

/**
 * Remote key whose repeat defaults to false here, unlike pressRepeat. The gold style uses
 * GoldBrush with an invisible border; otherwise it uses a dark gradient with a faint white border.
 */
@Composable
fun KeyBtn(
    label: String,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(18.dp),
    gold: Boolean = false,
    repeat: Boolean = false,
    fontSize: Int = 18,
    onFire: () -> Unit,
) {
    // Padding comes after pressRepeat, so the padded area also takes touches. Clipping comes first
    // so the background and border follow the shape.
    Box(
        modifier = modifier
            .clip(shape)
            .then(
                if (gold) Modifier.background(GoldBrush)
                else Modifier.background(Brush.verticalGradient(listOf(Color(0xFF232331), Color(0xFF181822)))),
            )
            .border(1.dp, if (gold) Color.Transparent else Color(0x22FFFFFF), shape)
            .pressRepeat(repeat, onFire)
            .padding(horizontal = 8.dp, vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (gold) GoldText else Txt,
            fontSize = fontSize.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
        )
    }
}

/**
 * Pill that looks selected when on is true. It fires only on a completed tap, with no haptics or
 * scaling.
 */
@Composable
fun Chip(
    label: String,
    on: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(if (on) Color.White else Color(0x1FFFFFFF))
            .pointerInput(Unit) { detectTapGestures(onTap = { onClick() }) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            label,
            color = if (on) Color(0xFF0C0D12) else Txt,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/**
 * Once disabled, the button shows a darker gradient, and the detector keyed on enabled restarts
 * without installing tap handling, so taps are ignored.
 */
@Composable
fun GoldBtn(
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Serves as both the corner radius and the vertical padding.
    val r = 14.dp

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(r))
            .background(if (enabled) GoldBrush else Brush.horizontalGradient(listOf(Color(0xFF5A4F2E), Color(0xFF4A4226))))
            .pointerInput(enabled) { if (enabled) detectTapGestures(onTap = { onClick() }) }
            .padding(horizontal = 22.dp, vertical = r),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = GoldText,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
