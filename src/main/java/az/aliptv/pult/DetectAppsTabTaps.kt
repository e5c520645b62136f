package az.aliptv.pult

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * The tap handler comes from q once, each time this gesture detector starts.
 */
suspend fun PointerInputScope.detectAppsTabTaps(q: MutableState<String>) {
    detectTapGestures(onTap = q.onTapUpdate())
}

/** A tap clears the query, so the whole list shows again. */
internal fun MutableState<String>.onTapUpdate(): (Offset) -> Unit = { value = "" }
