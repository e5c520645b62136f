/*
 * Shared fixtures for the UI tests. Tvs holds one lazily started TV server that every test class
 * reuses. launch rewrites the saved device list and drops any open link before starting
 * MainActivity. The wait helpers poll UI text, TV events or connection state with a 20-second
 * limit, and connect chains them from a row tap, through optional code pairing, to Online.
 */
package az.aliptv.pult

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.json.JSONObject
import tvstub.StandInTv

/** The TV stand-in that the tests share, started on 127.0.0.1 on first use. */
object Tvs {
    private var current: StandInTv? = null
    /**
     * The server is built on the first get() and reused until stop(). After a stop, the next get()
     * starts a fresh one with an empty event log and no paired clients.
     */
    fun get(): StandInTv = current ?: StandInTv(width = 1280, height = 720).start().also { current = it }
    fun stop() { current?.stop(); current = null }
}

val local = Device("127.0.0.1", "127.0.0.1", 6466)
val localAdb = Device("127.0.0.1", "127.0.0.1", 5555, mode = "adb")

/** Starts MainActivity with these saved devices and no open link. */
fun launch(vararg devices: Device): ActivityScenario<MainActivity> {
    // Disconnecting and clearing the notice first keeps one test's link or message from leaking
    // into the next launch.
    Tv.disconnect(); Tv.notice.value = null
    val arr = JSONArray()
    devices.forEach { arr.put(JSONObject().put("name", it.name).put("host", it.host).put("port", it.port).put("mac", it.mac).put("mode", it.mode)) }
    // clear() wipes every other preference too; with no devices passed, the list is stored as an
    // empty JSON array.
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("pult", 0).edit().clear()
        .putString("devices", arr.toString()).commit()
    return ActivityScenario.launch(MainActivity::class.java)
}

fun ComposeTestRule.waitText(t: String, substring: Boolean = false) =
    waitUntil(t, 20_000) { onAllNodesWithText(t, substring).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitEvent(e: String) = waitUntil(e, 20_000) { Tvs.get().events.contains(e) }

/** Taps the device row and, when the TV asks for a code, types the one the stand-in prints. */
fun ComposeTestRule.connect(row: String) {
    onNodeWithText(row).performClick()
    // Failed also ends this wait early, so a refused connection surfaces as a timeout on the
    // Online wait below rather than hanging here.
    waitUntil("connected or asked for a code", 20_000) { Tv.state.value.let { it is Conn.Online || it is Conn.NeedCode || it is Conn.Failed } }
    if (Tv.state.value is Conn.NeedCode) {
        waitText("Cütləşmə kodu")
        // The server sets code only when a client sends pairing message 30, so it is read after
        // the code dialog has appeared.
        onNode(hasSetTextAction()).performTextInput(Tvs.get().code!!)
        onNodeWithText("Təsdiqlə").performClick()
    }
    waitUntil("online", 20_000) { Tv.state.value is Conn.Online }
}
