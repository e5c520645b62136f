package az.aliptv.pult

import androidx.compose.foundation.gestures.PressGestureScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun PressGestureScope.repeatWhilePressed(code: Int, scope: CoroutineScope) {
    // OK never repeats; other keys repeat after REPEAT_INITIAL_DELAY, then every REPEAT_INTERVAL,
    // until release cancels the job.
    val repeat = if (code != keyOk) {
        scope.launch {
            while (true) {
                delay(REPEAT_INITIAL_DELAY)
                while (true) {
                    sendRepeatedKey(code)
                    delay(REPEAT_INTERVAL)
                }
            }
        }
    } else null
    tryAwaitRelease()
    repeat?.cancel()
}
