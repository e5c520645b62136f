/*
 * Runs Devices.scan, merging found devices into state and reporting progress, then clears
 * scanning. If nothing is found, it shows a hint message.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

internal suspend fun scanDevices(
    scanning: MutableState<Boolean>,
    progress: MutableFloatState,
    found: MutableState<List<String>>,
    msg: MutableState<String>,
) {
    val result = Devices.scan(AddFoundDevice(found), UpdateScanProgress(progress))
    scanning.value = false
    // Only the empty case writes msg, so any earlier message otherwise stays.
    if (result.isEmpty()) {
        msg.value =
            "Cihaz tapılmadı. TV açıqdır və telefon eyni Wi-Fi-dadır? IP ilə də əlavə edə bilərsiniz (＋ IP)."
    }
}
