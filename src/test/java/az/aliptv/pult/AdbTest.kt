/*
 * Drives the app against the TV from Tvs.get() and a second StandInTv box, and checks the command
 * strings each one records. The tests cover connecting over ADB and using the Screen tab, keeping
 * each TV's port, keyboard check and commands apart, and the messages shown for refused
 * connections. Each launch result is closed by use when its block ends.
 */
package az.aliptv.pult

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.percentOffset
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import tvstub.StandInTv

/** Jobs 7 and 10: ADB mode through dadb and the Screen tab, against the stand-in's ADB endpoint. */
@RunWith(AndroidJUnit4::class)
class AdbTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Shared TV object whose events list collects the command strings checked below.
     */
    private val tv = Tvs.get()

    @Test fun connectsAndDrivesTheScreenTab() {
        launch(localAdb).use {
            rule.connect("127.0.0.1")
            rule.waitText("TV-1")
            rule.waitText("● Oyaq")
            // Connecting by IP must save a Device named TV-1, on port 5555, with the TV's mac and
            // mode "adb".
            rule.waitUntil("saved", 20_000) { Devices.list.value == listOf(Device("TV-1", "127.0.0.1", 5555, tv.mac, "adb")) }
            assertTrue(File(ApplicationProvider.getApplicationContext<android.content.Context>().filesDir, "adbkey").exists())
            // 1280 by 720 is the base for the coordinates below, so a tap at the centre becomes
            // 640 360.
            assertEquals(1280 to 720, Tv.screenW to Tv.screenH)

            rule.onNodeWithText("Ekran").performClick()
            // The rule resumes the tab's screenshot loop on the IO thread and lays the first picture out
            // there. Keep off Compose until it is in, so that layout and the test's own never overlap.
            rule.waitForIdle()
            val asked = System.currentTimeMillis()
            // Polls every 10 ms for up to 20 s and does not fail on timeout; the waitUntil below
            // is what fails.
            while ("adb: screencap -p" !in tv.events && System.currentTimeMillis() - asked < 20_000) Thread.sleep(10)
            Thread.sleep(1000)
            rule.waitUntil("screenshot", 20_000) {
                rule.onAllNodes(androidx.compose.ui.test.hasContentDescription("TV ekranı")).fetchSemanticsNodes().isNotEmpty()
            }
            val screen = rule.onNodeWithTag("screen")
            screen.performTouchInput { click(center) }
            rule.waitEvent("adb: input tap 640 360")
            screen.performTouchInput { swipe(percentOffset(0.1f, 0.5f), percentOffset(0.9f, 0.5f), 300) }
            // The swipe runs from 10% to 90% of the width at mid-height, so y must be about 360.
            // \d+ leaves the x ends free, and 36\d allows for rounding.
            rule.waitUntil("swipe", 20_000) { tv.events.any { Regex("adb: input swipe \\d+ 36\\d \\d+ 36\\d 300").matches(it) } }
            screen.performTouchInput { longClick(center) }
            // A long press is expected as a swipe that starts and ends at the centre and lasts
            // 900.
            rule.waitEvent("adb: input swipe 640 360 640 360 900")
            rule.onNodeWithText("Kursor").performClick()
            // Cleared so that the swipe check below sees only cursor-mode events.
            tv.events.clear()
            screen.performTouchInput { swipe(center, centerRight, 300) }
            screen.performTouchInput { click(percentOffset(0.2f, 0.2f)) }
            // The tap at 20% across lands at the cursor, not at the touch point. The earlier drag
            // to the right moved the cursor past the centre, so x must exceed 700 while y stays
            // 360.
            rule.waitUntil("cursor tap", 20_000) { tv.events.any { Regex("adb: input tap (\\d+) 360").find(it)?.groupValues?.get(1)?.toInt()?.let { x -> x > 700 } == true } }
            assertTrue(tv.events.none { it.startsWith("adb: input swipe") })
            rule.onNodeWithText("Yuxarı").performClick()
            // Yuxarı must send a swipe starting at 640 50 with a duration of 250.
            rule.waitUntil("swipe up", 20_000) { tv.events.any { it.startsWith("adb: input swipe 640 50") && it.endsWith(" 250") } }
            rule.onNodeWithText("Ev").performClick()
            rule.waitEvent("key 3 3")
        }
    }

    /**
     * The first TV lacks ADBKeyboard, so "ə" arrives as "text e". The box has it, so the same text
     * arrives unchanged. Home is sent after disconnecting and must not reach the box once it is
     * connected.
     */
    @Test fun nextTvGetsItsOwnPortKeyboardCheckAndNoOldCommands() {
        // A box with ADB alone, on a port of its own, that has ADBKeyboard; the shared TV has not.
        val box = StandInTv(bind = "127.0.0.3", adbPort = 5556, packages = listOf("com.android.adbkeyboard"), remote = false).start()
        try {
            launch(localAdb, Device("Box", "127.0.0.3", 5556)).use {
                rule.connect("127.0.0.1")
                Tv.type("ə")
                rule.waitEvent("text e")
                Tv.disconnect(); Tv.key(keyHome)  // a command the closed link never sent
                rule.connect("Box")
                Tv.type("ə")
                rule.waitUntil("ADBKeyboard", 20_000) { box.events.contains("text ə") }
                assertFalse(box.events.contains("key 3 3"))
            }
        } finally { box.stop() }
    }

    @Test fun refusedConnectsShowTheirMessage() {
        // The ADB device points at port 5557 and the ATV one at 127.0.0.2. Each row tap must show
        // its own message: the ADB one is matched as a substring, the no-answer one exactly.
        launch(Device("ADB", "127.0.0.1", 5557, mode = "adb"), Device("ATV", "127.0.0.2", 6466)).use {
            rule.onNodeWithText("ADB").performClick()
            rule.waitText("Cihaz ADB bağlantısını rədd etdi", substring = true)
            rule.onNodeWithText("ATV").performClick()
            rule.waitText("Cihaz cavab vermir. TV açıqdır və telefonla eyni Wi-Fi-dadır?")
        }
    }
}
