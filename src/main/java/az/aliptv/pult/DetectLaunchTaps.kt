/*
 * Waits for taps on a pointer input area and launches the given item on each tap.
 */
package az.aliptv.pult

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectLaunchTaps(item: String) {
    detectTapGestures(onTap = LaunchOnTap(item))
}
