/*
 * Shows the TV screenshot, refreshed every 1.5 s while the tab is open, in a box shaped to the
 * TV's aspect ratio. Gestures on it are forwarded in touch mode (0) or cursor mode (1). cur is the
 * cursor as fractions of the box and is drawn only in cursor mode; start and last carry the drag's
 * positions between the drag callbacks. Both detectors are keyed on mode, so switching mode
 * restarts them with the new value.
 */
package az.aliptv.pult

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/** Ekran (yalnız ADB): TV-nin şəkli, üzərində toxunuş və ya kursor rejimi. */
@Composable
internal fun ScreenTab() {
    val mode = remember { mutableIntStateOf(0) }
    // Fractions of width and height, starting at the centre. On a 400 by 225 box, (0.5, 0.5) is
    // drawn at (200, 112.5).
    val cur = remember { mutableStateOf(Offset(0.5f, 0.5f)) }
    // Null until a screenshot arrives, and again whenever the call yields null, in which case the
    // text below shows instead.
    val shot = remember { mutableStateOf<Bitmap?>(null) }
    // Plain refs rather than state, so writing them during a drag does not recompose. remember
    // keeps them across recompositions.
    val start = remember { Ref.ObjectRef<Offset>().apply { element = Offset.Zero } }
    val last = remember { Ref.ObjectRef<Offset>().apply { element = Offset.Zero } }
    // Refreshed while the tab is open.
    LaunchedEffect(Unit) { while (true) { shot.value = Tv.screenshot(); delay(1500) } }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Chip("Toxunuş", mode.intValue == 0) { mode.intValue = 0 }
            Chip("Kursor", mode.intValue == 1) { mode.intValue = 1 }
        }
        // With a 1280 by 720 screen the ratio is about 1.78, so the box height is its width
        // divided by that. The ratio must be above zero, so screenH must not be 0.
        Box(Modifier.fillMaxWidth().aspectRatio(Tv.screenW / Tv.screenH.toFloat()).clip(RoundedCornerShape(12.dp))
            .background(Color.Black).testTag("screen")
            .pointerInput(mode.intValue) {
                detectTapGestures(onTap = ScreenTabTap(mode.intValue, this, cur), onLongPress = ScreenTabLongTap(mode.intValue, this, cur))
            }
            .pointerInput(mode.intValue) {
                detectDragGestures(onDragStart = ScreenTabSetStart(start, last), onDragEnd = ScreenTabSwipe(mode.intValue, start, this, last),
                    onDrag = ScreenTabDrag(last, mode.intValue, this, cur))
            },
            contentAlignment = Alignment.Center) {
            val b = shot.value
            if (b != null) Image(b.asImageBitmap(), "TV ekranı", Modifier.fillMaxSize())
            else Text("Ekran görüntüsü yoxdur (yalnız ADB rejimində)", color = Muted)
            // The dot has a radius of 7 dp.
            if (mode.intValue == 1) Canvas(Modifier.fillMaxSize()) {
                drawCircle(Gold, 7.dp.toPx(), Offset(cur.value.x * size.width, cur.value.y * size.height))
            }
        }
        Keys { Key("Yuxarı", ScreenTabSwipeUp); Key("Aşağı", ScreenTabSwipeDown); Key("Geri", ScreenTabBack); Key("Ev", ScreenTabHome) }
    }
}
