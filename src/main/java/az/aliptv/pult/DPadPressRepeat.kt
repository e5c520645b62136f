package az.aliptv.pult

import androidx.compose.foundation.gestures.PressGestureScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PressGestureScope.repeatWhilePressed(code: Int, scope: CoroutineScope) {
    // OK never repeats; other keys repeat through repeatDPadKey until release cancels the job.
    val repeat = if (code != keyOk) {
        scope.launch { repeatDPadKey(code) }
    } else null
    tryAwaitRelease()
    repeat?.cancel()
}
