/*
 * Runs the Android TV pairing flow against the shared TV server. In the first test, a wrong code
 * is refused and the right one saves the device under the TV's vendor and model, after which a
 * reconnect needs no new pairing. The second test checks that the code field filters its input and
 * that short or non-hex codes never reach the TV as a secret.
 */
package az.aliptv.pult

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 5 and 6: connecting in Android TV mode and pairing by code, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class PairingTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val tv = Tvs.get()

    @Test fun pairsByCodeThenConnectsWithoutOne() {
        launch(local).use {
            rule.onNodeWithText("127.0.0.1").performClick()
            rule.waitText("Cütləşmə kodu")
            val code = tv.code!!
            // Only the first byte changes: its two hex digits plus one, mod 256. So "FF12AB"
            // becomes "0012AB", and the remaining digits stay as shown.
            val wrong = "%02X".format((code.take(2).toInt(16) + 1) % 256) + code.drop(2)
            rule.onNode(hasSetTextAction()).performTextInput(wrong)
            rule.onNodeWithText("Təsdiqlə").performClick()
            rule.waitText("Kod səhvdir", substring = true)
            rule.onNode(hasSetTextAction()).performTextClearance()
            rule.onNode(hasSetTextAction()).performTextInput(code)
            rule.onNodeWithText("Təsdiqlə").performClick()
            rule.waitUntil("online", 20_000) { Tv.state.value is Conn.Online }
            rule.waitText("Stand-in TV-1")
            rule.waitUntil("saved", 20_000) { Devices.list.value == listOf(Device("Stand-in TV-1", "127.0.0.1", 6466, "", "atv")) }

            // Counting pairing-start messages (field 10) before and after the reconnect proves the
            // second connect opened no new pairing.
            val pairings = tv.events.count { it.startsWith("pairing message 10") }
            Tv.disconnect()
            rule.connect("Stand-in TV-1")
            assertEquals(pairings, tv.events.count { it.startsWith("pairing message 10") })
        }
    }

    @Test fun shortCodeIsNotSentAndNonHexIsRefused() {
        launch(local).use {
            rule.onNodeWithText("127.0.0.1").performClick()
            rule.waitText("Cütləşmə kodu")
            val secrets = tv.events.count { it.startsWith("pairing message 40") }
            val field = rule.onNode(hasSetTextAction())
            // Input is upper-cased and stripped to hex: "ab-12 c" keeps A, B, 1, 2, C. Five
            // characters are too few to submit, so the state stays NeedCode with no error.
            field.performTextInput("ab-12 c")
            rule.onNodeWithText("AB12C").assertExists()
            rule.onNodeWithText("Təsdiqlə").performClick()
            rule.waitForIdle()
            assertTrue(Tv.state.value.let { it is Conn.NeedCode && it.error == null })
            // "g" is not hex, so this submit shows the format error, and the unchanged count of
            // field-40 messages shows no secret was sent either time.
            field.performTextInput("g")
            rule.onNodeWithText("Təsdiqlə").performClick()
            rule.waitText("Kod 6 simvol olmalıdır (0-9, A-F).")
            assertEquals(secrets, tv.events.count { it.startsWith("pairing message 40") })
        }
    }
}
