/*
 * Passes 224 to Tv.key, may start a wake request for the device's MAC, then runs onDismiss.
 */
package az.aliptv.pult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PowerDialogWakeAction(
    private val dev: Device?,
    private val onDismiss: () -> Unit,
    private val scope: CoroutineScope
) : () -> Unit {
    override fun invoke() {
        Tv.key(224)
        // A null device or a null or blank MAC skips the wake. Devices.wake runs in a coroutine
        // launched in the given scope, so onDismiss does not wait for it to finish.
        dev?.mac?.takeIf { it.isNotBlank() }?.let { mac ->
            scope.launch { Devices.wake(mac) }
        }
        onDismiss()
    }
}
