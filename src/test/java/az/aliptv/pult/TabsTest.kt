/*
 * Exercises the Touchpad, Keyboard and Apps tabs against the shared TV server in both connection
 * modes. In ADB mode, gestures, text and launches travel as shell commands that the server logs.
 * In Android TV mode, they go as protocol messages. The checks cover what each mode refuses and
 * how text and package lists differ between the modes.
 */
package az.aliptv.pult

import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 9, 11 and 12: the Touchpad, Keyboard and Apps tabs, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class TabsTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val tv = Tvs.get()

    @Test fun touchpadSendsArrowsSwipesAndOk() {
        // ADB mode is used here because swipe mode sends "input swipe" shell commands, which only
        // the ADB link carries.
        launch(localAdb).use {
            rule.connect("127.0.0.1")
            rule.onNodeWithText("Touchpad").performClick()
            val pad = rule.onNodeWithTag("touchpad")
            // In the default arrow mode, a right swipe becomes key 22.
            pad.performTouchInput { swipeRight() }
            rule.waitEvent("key 22 3")
            rule.onNodeWithText("Sürüşdürmə").performClick()
            pad.performTouchInput { swipeUp() }
            // The regex fixes x at 640, half the 1280 width the shared server reports, and the
            // duration at 200; only the y values are left free.
            rule.waitUntil("swipe", 20_000) { tv.events.any { Regex("adb: input swipe 640 \\d+ 640 \\d+ 200").matches(it) } }
            // A plain tap shows "OK" on the pad and sends key 23.
            pad.performTouchInput { click() }
            rule.waitText("OK")
            rule.waitEvent("key 23 3")
        }
    }

    @Test fun textAndLaunchInAndroidTvMode() {
        launch(local).use {
            rule.connect("127.0.0.1")
            rule.onNodeWithText("Klaviatura").performClick()
            // In Android TV mode, the text arrives whole, with its non-ASCII letters, as one IME
            // message.
            rule.onNode(hasSetTextAction()).performTextInput("Salam, şəhər")
            rule.onNodeWithText("Göndər").performClick()
            rule.waitEvent("ime text Salam, şəhər")
            rule.onNodeWithText("Hamısını seç").performScrollTo().performClick()
            // Select-all has no Android TV form, so it shows the ADB-only message instead of
            // sending anything.
            rule.waitText("Bu əməliyyat yalnız ADB rejimində işləyir.")
            tv.events.clear()
            rule.onNodeWithText("Hamısını sil").performScrollTo().performClick()
            // Clear-all sends key 123 once, then key 67 eighty times. Clearing the log first lets
            // the next line check that 123 comes first.
            rule.waitUntil("batch", 20_000) { tv.events.count { it == "key 67 3" } == 80 }
            assertEquals("key 123 3", tv.events.first())
            rule.onNodeWithText("Tətbiqlər").performScrollTo().performClick()
            rule.onNodeWithText("▶ YouTube").performClick()
            rule.waitEvent("launch market://launch?id=com.google.android.youtube.tv")
        }
    }

    @Test fun textTransliteratedAndPackagesFilteredInAdbMode() {
        launch(localAdb).use {
            rule.connect("127.0.0.1")
            rule.onNodeWithText("Klaviatura").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("Gözəl şəhər")
            rule.onNodeWithText("Göndər").performClick()
            // In ADB mode, "Gözəl şəhər" arrives as "Gozel seher", with the special letters
            // replaced by ASCII, and a note about this appears.
            rule.waitEvent("text Gozel seher")
            rule.waitText("Qeyd: xüsusi hərflər", substring = true)
            rule.onNodeWithText("Tətbiqlər").performScrollTo().performClick()
            // The filter "XBMC" must leave org.xbmc.kodi listed while hiding
            // com.android.tv.settings.
            rule.onNode(hasSetTextAction()).performTextInput("XBMC")
            // The packages come from the TV after the tab opens; wait for them before looking at the filter.
            rule.waitUntil("listed", 20_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("org.xbmc.kodi")) }.isSuccess }
            rule.waitUntil("filtered", 20_000) { rule.onAllNodesWithText("com.android.tv.settings").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("org.xbmc.kodi").performClick()
            // The ADB launch reaches the server as "monkey -p", which it logs as "launch" plus the
            // package.
            rule.waitEvent("launch org.xbmc.kodi")
            // Clearing the filter with ✕ must bring com.android.tv.settings back into the list.
            rule.onNodeWithText("✕", useUnmergedTree = true).performClick()
            rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("com.android.tv.settings"))
        }
    }
}
