/*
 * Builds a touchpad box with a D-pad mode (0) and a scroll mode (1). Drags go to the drag handlers
 * along with the mode, while tap, double tap and long press go to the OK, Back and Menu handlers.
 * flash holds text shown large in gold over the pad and clears itself 700 ms after each change. ax
 * and ay are handed to the drag-start and drag handlers.
 */
package az.aliptv.pult

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** Touchpad: sürüşdürmə oxlar və ya ekran sürüşməsi göndərir; toxunuş OK, iki toxunuş Geri, uzun basış Menyu. */
@Composable
internal fun TouchTab() {
    val flash = remember { mutableStateOf("") }
    val mode = remember { mutableIntStateOf(0) }
    // FloatRefs, so updates during a drag do not cause recomposition; remember keeps them for the
    // tab's lifetime.
    val ax = remember { Ref.FloatRef() }
    val ay = remember { Ref.FloatRef() }
    // Keyed on the text, so a new value restarts the 700 ms wait. Setting the same text again
    // changes nothing and keeps the running wait.
    LaunchedEffect(flash.value) { if (flash.value.isNotEmpty()) { delay(700); flash.value = "" } }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Chip("D-pad", mode.intValue == 0) { mode.intValue = 0 }
            Chip("Sürüşdürmə", mode.intValue == 1) { mode.intValue = 1 }
        }
        Box(Modifier.fillMaxWidth().height(300.dp).clip(RoundedCornerShape(22.dp)).background(Card).testTag("touchpad")
            .pointerInput(mode.intValue) {
                detectDragGestures(onDragStart = TouchTabReset(ax, ay), onDrag = TouchTabDrag(ax, ay, mode.intValue, this, flash))
            }
            .pointerInput(Unit) {
                detectTapGestures(onTap = TouchTabOk(flash), onDoubleTap = TouchTabBack(flash), onLongPress = TouchTabMenu(flash))
            },
            contentAlignment = Alignment.Center) {
            // An empty flash shows the prompt in small Muted text; anything else is shown at 30 sp
            // in Gold.
            Text(flash.value.ifEmpty { "Barmağınızı sürüşdürün" }, color = if (flash.value.isEmpty()) Muted else Gold,
                fontSize = if (flash.value.isEmpty()) 14.sp else 30.sp, fontWeight = FontWeight.ExtraBold)
        }
        // The same four actions as the gestures, offered as buttons.
        Keys { Key("Geri", TouchTabBack); Key("Ev", TouchTabHome); Key("Menyu", TouchTabMenu); Key("OK", TouchTabOk) }
    }
}
