/*
 * Picks between the open remote and the device list from the connection state, and lays the
 * pairing-code dialog over whichever is shown while a code is needed. The device list saves
 * devices, scans the network, connects, wakes and deletes. Each connect or code submit runs in the
 * scope created in PultApp and saves the Device that its success result holds. onList is the only
 * local switch: the remote's back link sets it, and the list's resume link or a new Online state
 * clears it.
 */
package az.aliptv.pult

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Tətbiqin kökü: cihaz siyahısı, cütləşmə dialoqu və açıq pult. */
@Composable
fun PultApp() {
    PultTheme {
        // st is re-read on every emission and drives all three branches below.
        val st by Tv.state.collectAsState()
        // Connecting outlives the list and the dialog that start it, so the device is still saved.
        val scope = rememberCoroutineScope()
        // The list can be opened over a live link; a new Online state brings the remote back.
        val onList = remember { mutableStateOf(false) }
        // Keyed on st, so it reruns only when the state value changes. While the state stays the
        // same Online value, the user's choice of list or remote is left alone.
        LaunchedEffect(st) { if (st is Conn.Online) onList.value = false }
        // A plain local copy is needed because Kotlin will not smart-cast the delegated st, and s
        // is cast to Online and to NeedCode below.
        val s = st
        // Online with onList false shows the remote. Online with onList true, and every other
        // state, shows the list, which gets s so it can print the status.
        if (s is Conn.Online && !onList.value) RemoteScreen(s.device) { onList.value = true }
        else DeviceList(s, scope) { onList.value = false }
        // The dialog has no open flag of its own. It stays up exactly while the state is NeedCode,
        // so only a change of state closes it.
        if (s is Conn.NeedCode) CodeDialog(s, scope)
    }
}

/**
 * Lists the hosts found by a scan and then the saved devices. Found hosts can be connected or
 * saved, with the host serving as both name and host; saved rows can be connected, woken or
 * deleted. scanning, progress, found and msg are handed to scanDevices, and msg also goes to
 * wakeDevice, so those calls report back through them.
 */
@Composable
private fun DeviceList(st: Conn, scope: CoroutineScope, onResume: () -> Unit) {
    // filesDir is passed to Tv.connect on each connect.
    val dir = LocalContext.current.filesDir
    val devices by Devices.list.collectAsState()
    val add = remember { mutableStateOf(false) }
    val msg = remember { mutableStateOf("") }
    val scanning = remember { mutableStateOf(false) }
    val progress = remember { mutableFloatStateOf(0f) }
    val found = remember { mutableStateOf(listOf<String>()) }
    // Saves the Device from the success result rather than d, so what is stored is whatever the
    // connect returned. A failure saves nothing here.
    val connect: (Device) -> Unit = { d -> scope.launch { Tv.connect(dir, d).onSuccess { Devices.upsert(it) } } }
    Column(Modifier.fillMaxSize().systemBarsPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(painterResource(R.drawable.logo_word), "Pult", Modifier.height(28.dp))
            Spacer(Modifier.weight(1f))
            Tap("＋ IP", OpenAddDevice(add))
        }
        // Connecting and Failed each show a line of text, and Online shows a link back to the
        // remote that calls onResume. NeedCode and any other state show nothing here.
        when (st) {
            is Conn.Connecting -> Text("Qoşulur: ${st.host}…", color = Muted)
            is Conn.Failed -> Text(st.msg, color = Red)
            is Conn.Online -> Tap("Açıq pulta qayıt: ${st.device.name} ›", DevicesOnResume(onResume))
            else -> {}
        }
        if (msg.value.isNotEmpty()) Text(msg.value, color = Muted, fontSize = 13.sp)
        // enabled is !scanning, so a second scan cannot start while one runs. The click resets
        // progress, the found hosts and msg before launching the scan.
        GoldBtn(if (scanning.value) "Axtarılır…" else "Şəbəkədə axtar", Modifier.fillMaxWidth(), !scanning.value) {
            scanning.value = true; progress.floatValue = 0f; found.value = emptyList(); msg.value = ""
            scope.launch { scanDevices(scanning, progress, found, msg) }
        }
        // The lambda form reads progress each time the bar is drawn.
        if (scanning.value) LinearProgressIndicator({ progress.floatValue }, Modifier.fillMaxWidth(), color = Gold)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Found rows take no key, unlike saved rows. A tap on the text connects using the host
            // as the name, while Əlavə et only saves it.
            items(found.value) { h ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(CardHi).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("Tapıldı: $h", Modifier.weight(1f).pointerInput(h) { detectTapGestures(onTap = DeviceRowOnClick { connect(Device(h, h)) }) })
                    Tap("Əlavə et") { Devices.upsert(Device(h, h)) }
                }
            }
            // Keyed by host, and lazy-list keys must be unique, so this relies on the saved list
            // holding one entry per host.
            items(devices, key = { it.host }) { d ->
                Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).background(Card).padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f).pointerInput(d) { detectTapGestures(onTap = DeviceRowOnClick { connect(d) }) }) {
                        Text(d.name, fontWeight = FontWeight.Bold)
                        // Any mode other than "adb" is shown as Android TV.
                        Text("${d.host} · ${if (d.mode == "adb") "ADB" else "Android TV"}", color = Muted, fontSize = 12.sp)
                    }
                    // wakeDevice gets msg, so its report appears in the message line above.
                    Tap("Oyat", DeviceRowOnWake { scope.launch { wakeDevice(d, msg) } })
                    Tap("Sil", DeviceRowOnDelete { Devices.remove(d) })
                }
            }
        }
    }
    // Drawn outside the Column, over the list, while add is true.
    if (add.value) AddDialog(add)
}

/** Mətnli toxunma sahəsi; toxunuşu verilən idarəediciyə ötürür. */
@Composable
private fun Tap(label: String, onTap: (Offset) -> Unit) {
    // As in Kit.kt's pressRepeat: the newest handler is called without restarting the detector,
    // so a recomposition (scan progress, say) doesn't cancel a tap in progress.
    val current by rememberUpdatedState(onTap)
    Text(label, Modifier.clip(RoundedCornerShape(50)).background(CardHi).pointerInput(Unit) { detectTapGestures { current(it) } }
        .padding(horizontal = 12.dp, vertical = 8.dp), color = Gold, fontWeight = FontWeight.Bold, fontSize = 13.sp)
}

/**
 * Collects an IP and a mode. host and mode live only while the dialog is shown, so reopening it
 * starts empty with Android TV chosen.
 */
@Composable
private fun AddDialog(add: MutableState<Boolean>) {
    val host = remember { mutableStateOf("") }
    val mode = remember { mutableStateOf("atv") }
    AlertDialog(
        onDismissRequest = { add.value = false },
        title = { Text("Cihaz əlavə et") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Every edit is trimmed, so spaces cannot be typed at all, and the blank check on
                // the confirm button reduces to an empty check.
                OutlinedTextField(host.value, { host.value = it.trim() }, label = { Text("IP ünvanı") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Chip("Android TV", mode.value == "atv") { mode.value = "atv" }
                    Chip("ADB", mode.value == "adb") { mode.value = "adb" }
                }
            }
        },
        confirmButton = {
            GoldBtn("Əlavə et", enabled = host.value.isNotBlank()) {
                val h = host.value
                // The typed IP becomes both name and host. "adb" gets port 5555 and any other mode
                // gets ATV_REMOTE_PORT. The dialog closes right after saving, without connecting.
                Devices.upsert(Device(h, h, if (mode.value == "adb") 5555 else ATV_REMOTE_PORT, mode = mode.value)); add.value = false
            }
        },
        dismissButton = { TextButton({ add.value = false }) { Text("Ləğv et", color = Muted) } },
    )
}

@Composable
private fun CodeDialog(st: Conn.NeedCode, scope: CoroutineScope) {
    val dir = LocalContext.current.filesDir
    val code = remember { mutableStateOf("") }
    // Runs in the scope passed in from PultApp with filesDir, and a success saves the returned
    // Device, as connect does in the list.
    val onOk: (String) -> Unit = { c -> scope.launch { Tv.submitCode(dir, c).onSuccess { Devices.upsert(it) } } }
    AlertDialog(
        onDismissRequest = CancelPairingAction,
        title = { Text("Cütləşmə kodu") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${st.device.name} ekranında görünən 6 simvollu kodu yazın.", color = Muted)
                OutlinedTextField(code.value, FilterCodeInput(code), label = { Text("Kod") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = SubmitCodeOnDone(onOk, code)))
                // A non-null error from the state is printed in red under the field; null prints
                // nothing.
                st.error?.let { Text(it, color = Red, fontSize = 13.sp) }
            }
        },
        confirmButton = { GoldBtn("Təsdiqlə", onClick = SubmitCodeOnClick(onOk, code)) },
        dismissButton = { TextButton(CancelPairingAction) { Text("Ləğv et", color = Muted) } },
    )
}
