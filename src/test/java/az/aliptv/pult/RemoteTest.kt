/*
 * Drives the Remote tab against the shared TV server. It covers D-pad presses located by position,
 * hold-to-repeat under the test clock, and buttons used after returning through the device list.
 * It also checks that power-dialog choices change the TV's awake state and status label, and that
 * stopping the server drops the app back to its list.
 */
package az.aliptv.pult

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 8, 13 and 14: the Remote tab, the power dialog and the connection state, on the stand-in. */
@RunWith(AndroidJUnit4::class)
class RemoteTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val tv = Tvs.get()

    /**
     * Counts logged "key <code> 3" lines, the form every press in these tests takes.
     */
    private fun keys(code: Int) = tv.events.count { it == "key $code 3" }

    @Test fun dpadSendsEachPartAndRepeatsOnlyDirections() {
        launch(local).use {
            rule.connect("127.0.0.1")
            val pad = rule.onNodeWithTag("dpad")
            // Each entry nests as ((x to y) to code): a percent offset for the top, bottom, left,
            // right and centre of the pad, with the key code expected there.
            listOf(0.5f to 0.08f to 19, 0.5f to 0.92f to 20, 0.08f to 0.5f to 21, 0.92f to 0.5f to 22, 0.5f to 0.5f to 23)
                .forEach { (at, code) ->
                    pad.performTouchInput { down(percentOffset(at.first, at.second)); up() }
                    rule.waitEvent("key $code 3")
                }
            // Clearing the log lets the hold counts below ignore the single taps above.
            tv.events.clear()
            pad.performTouchInput { down(percentOffset(0.5f, 0.08f)) }
            // One second of held top edge must yield at least 4 key-19 events. The same hold on
            // the centre yields exactly one key 23, so only directions repeat.
            rule.mainClock.advanceTimeBy(1000)
            pad.performTouchInput { up() }
            pad.performTouchInput { down(center) }
            rule.mainClock.advanceTimeBy(1000)
            pad.performTouchInput { up() }
            rule.waitEvent("key 23 3")
            assertTrue("held up repeats: ${keys(19)}", keys(19) >= 4)
            assertEquals(1, keys(23))
        }
    }

    @Test fun keyButtonReachesTvAndListKeepsLink() {
        launch(local).use {
            rule.connect("127.0.0.1")
            rule.onNodeWithText("Səs +").performScrollTo().performClick()
            rule.waitEvent("key 24 3")
            rule.onNodeWithText("‹ Cihazlar").performClick()
            rule.onNodeWithText("Açıq pulta qayıt: Stand-in TV-1 ›").performClick()
            rule.onNodeWithText("Səssiz").performScrollTo().performClick()
            rule.waitEvent("key 164 3")
        }
    }

    @Test fun powerDialogChangesTvPower() {
        launch(local).use {
            rule.connect("127.0.0.1")
            rule.waitText("● Oyaq")
            // Each pair is a button label and the awake value it must produce. The last one
            // toggles from awake, so it expects false.
            for ((button, on) in listOf("Yuxu" to false, "Oyat" to true, "Yandır / Söndür" to false)) {
                rule.onNodeWithText("Güc").performClick()
                rule.onNodeWithText(button).performClick()
                rule.waitUntil(button, 20_000) { tv.awake == on }
                rule.waitText(if (on) "● Oyaq" else "● Yuxuda")
                // The dialog title must be gone after each choice, so the next loop pass reopens
                // it through "Güc".
                rule.onNodeWithText("TV-nin gücü").assertDoesNotExist()
            }
        }
    }

    @Test fun lostLinkShowsListWithMessage() {
        launch(local).use {
            rule.connect("127.0.0.1")
            // Tvs.stop() also clears the shared instance, so any test that runs afterwards gets a
            // freshly started server.
            Tvs.stop()
            rule.waitText("Bağlantı kəsildi", substring = true)
            rule.onNodeWithText("127.0.0.1 · Android TV").assertExists()
        }
    }
}
