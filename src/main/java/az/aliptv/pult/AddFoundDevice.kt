package az.aliptv.pult

import androidx.compose.runtime.MutableState

internal class AddFoundDevice(
    private val found: MutableState<List<String>>,
) : ((String) -> Unit) {
    override fun invoke(d: String) {
        // Assigns a new list so the state notices; distinct keeps first-seen order.
        // Scan threads call this at once: the lock keeps each read-and-assign whole.
        synchronized(found) { found.value = (found.value + d).distinct() }
    }
}
