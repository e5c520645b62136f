/*
 * Builds the open remote: a header with a link back to the device list, the TV's awake status and
 * a power button. Below come an optional notice banner, a row of five tab chips and the chosen
 * tab. The tab index picks the body, and the chip labels are listed in the same order as the when
 * branches. The power flag opens a dialog of three keys, each given close, and the wake key also
 * gets the device and this screen's scope. Keys and Key build the equal-width key rows used by the
 * other tabs too, and DPad tracks its pressed part in one int state.
 */
package az.aliptv.pult

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** Açıq pult: başlıq, vərəqlər və güc dialoqu. */
@Composable
fun RemoteScreen(dev: Device, onDevices: () -> Unit) {
    // Handed only to the wake action in the power dialog.
    val scope = rememberCoroutineScope()
    // Nullable: true, false and null each get their own status line.
    val awake by Tv.awake.collectAsState()
    val notice by Tv.notice.collectAsState()
    val power = remember { mutableStateOf(false) }
    // Index into the chip labels: 0 Pult, 1 Touchpad, 2 Ekran, 3 Klaviatura, 4 Tətbiqlər. Any
    // value above 3 falls to AppsTab.
    val tab = remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize().systemBarsPadding().padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("‹ Cihazlar", Modifier.pointerInput(Unit) { detectTapGestures(onTap = RemoteScreenDevicesTap(onDevices)) },
                color = Gold, fontWeight = FontWeight.Bold)
            Column(Modifier.weight(1f)) {
                Text(dev.name, fontWeight = FontWeight.ExtraBold, fontSize = 17.sp, maxLines = 1)
                when (awake) {
                    true -> Text("● Oyaq", color = Green, fontSize = 12.sp)
                    false -> Text("● Yuxuda", color = Red, fontSize = 12.sp)
                    null -> Text("● Naməlum", color = Muted, fontSize = 12.sp)
                }
            }
            Text("Güc", Modifier.clip(CircleShape).background(CardHi).pointerInput(Unit) { detectTapGestures(onTap = RemoteScreenPowerTap(power)) }
                .padding(horizontal = 14.dp, vertical = 8.dp), color = Red, fontWeight = FontWeight.Bold)
        }
        // The effect is keyed on the text, so a new notice restarts the 4000 ms wait. If this
        // screen leaves the composition first, the wait is cancelled and the notice stays set.
        notice?.let {
            Text(it, Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(CardHi).padding(10.dp), color = Gold2, fontSize = 13.sp)
            // Shown for a few seconds, then cleared.
            LaunchedEffect(it) { delay(4000); Tv.notice.value = null }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The position of each label is the index written to tab, so reordering the labels
            // here means reordering the when below.
            listOf("Pult", "Touchpad", "Ekran", "Klaviatura", "Tətbiqlər").forEachIndexed { i, t ->
                val on = tab.intValue == i
                // The chosen chip gets a white background with dark text; the others get a faint
                // white background with Txt.
                Text(t, Modifier.clip(CircleShape).background(if (on) Color.White else Color(0x1FFFFFFF))
                    .pointerInput(i) { detectTapGestures(onTap = RemoteScreenTabTap(i, tab)) }
                    .padding(horizontal = 10.dp, vertical = 7.dp),
                    color = if (on) Color(0xFF0C0D12) else Txt, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 1)
            }
        }
        when (tab.intValue) {
            0 -> RemoteTab()
            1 -> TouchTab()
            2 -> ScreenTab()
            3 -> KeyboardTab()
            else -> AppsTab()
        }
    }
    // Drawn after the Column, so it sits over the remote. close is shared by dismissal and by each
    // key.
    if (power.value) {
        val close = { power.value = false }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("TV-nin gücü") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    KeyBtn("Yandır / Söndür", Modifier.fillMaxWidth(), onFire = PowerDialogKey26(close))
                    KeyBtn("Yuxu", Modifier.fillMaxWidth(), onFire = PowerDialogKey223(close))
                    // The only gold key, and the only one given dev and scope as well as close.
                    KeyBtn("Oyat", Modifier.fillMaxWidth(), gold = true, onFire = PowerDialogWakeAction(dev, close, scope))
                }
            },
            confirmButton = {},
        )
    }
}

/**
 * Puts the D-pad above the rows of keys. true as the third argument to Key turns on repeat, and it
 * is used here only for volume and channel.
 */
@Composable
private fun RemoteTab() {
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        DPad()
        Keys { Key("Geri", PultBackKey); Key("Ev", PultHomeKey); Key("Menyu", PultMenuKey) }
        Keys { Key("Səs −", PultKey25, true); Key("Səssiz", PultKey164); Key("Səs +", PultKey24, true) }
        Keys { Key("Kanal −", PultKey167, true); Key("Kanal +", PultKey166, true) }
        Keys { Key("|◀", PultKey88); Key("◀◀", PultKey89); Key("▶‖", PultKey85); Key("▶▶", PultKey90); Key("▶|", PultKey87) }
        Keys { Key("Info", PultKey165); Key("TV", PultKey170); Key("Bələdçi", PultKey172); Key("Ayarlar", PultKey176); Key("Giriş", PultKey178) }
        Keys { Key("0", PultTabZero); Key("OK", PultTabOk); Key("⌫", PultTabDelete); Key("Axtar", PultTabSearch) }
    }
}

/** Bərabər enli düymələr sırası. */
@Composable
internal fun Keys(content: @Composable RowScope.() -> Unit) =
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), content = content)

/**
 * A RowScope extension, so it can only be used inside a row such as Keys. weight(1f) splits the
 * row evenly, so each of five keys takes a fifth, and every key uses font size 14.
 */
@Composable
internal fun RowScope.Key(label: String, onFire: () -> Unit, repeat: Boolean = false) =
    KeyBtn(label, Modifier.weight(1f), repeat = repeat, fontSize = 14, onFire = onFire)

/** Dairəvi D-pad: kənarlar istiqamət, mərkəz OK; basılan hissə qızılı yanır. */
@Composable
private fun DPad() {
    val haptic = LocalHapticFeedback.current
    // Holds the code of the part being pressed, with -1 for none. Each arrow and the OK centre
    // compare it with their own code to light up.
    val pressed = remember { mutableIntStateOf(-1) }
    // A 230 dp circle whose press handler is given the pointer scope, the haptic feedback and
    // pressed.
    Box(Modifier.size(230.dp).clip(CircleShape).background(Card).testTag("dpad")
        .pointerInput(Unit) { detectTapGestures(onPress = { handleDPadPress(this@pointerInput, haptic, pressed, it) }) }) {
        Arrow("▲", keyUp, pressed, Alignment.TopCenter)
        Arrow("▼", keyDown, pressed, Alignment.BottomCenter)
        Arrow("◀", keyLeft, pressed, Alignment.CenterStart)
        Arrow("▶", keyRight, pressed, Alignment.CenterEnd)
        // The 86 dp centre turns solid Gold2 while keyOk is pressed and shows GoldBrush otherwise.
        Box(Modifier.size(86.dp).clip(CircleShape).background(if (pressed.intValue == keyOk) SolidColor(Gold2) else GoldBrush).align(Alignment.Center),
            contentAlignment = Alignment.Center) { Text("OK", color = GoldText, fontWeight = FontWeight.ExtraBold) }
    }
}

/**
 * Placed at its alignment with a 22 dp inset. It is Gold while its code is pressed and Muted
 * otherwise.
 */
@Composable
private fun BoxScope.Arrow(s: String, code: Int, pressed: MutableIntState, at: Alignment) =
    Text(s, Modifier.align(at).padding(22.dp), color = if (pressed.intValue == code) Gold else Muted, fontSize = 22.sp)
