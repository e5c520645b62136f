/*
 * Sends a wake request to the device's MAC through Devices.wake, then reports success or failure
 * in msg.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState

internal suspend fun wakeDevice(
    device: Device,
    msg: MutableState<String>,
) {
    val ok = Devices.wake(device.mac)
    msg.value = if (ok) {
        "Oyatma siqnalı göndərildi (cihaz dəstəkləyirsə 10–30 san ərzində açılacaq)."
    } else {
        "Siqnal göndərilmədi."
    }
}
