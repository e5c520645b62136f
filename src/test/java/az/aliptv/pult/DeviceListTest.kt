/*
 * Seeds the "pult" preferences with one Android TV device and launches MainActivity. It then adds
 * an ADB device by IP through the add form and deletes the seeded row. Finally it relaunches to
 * check that only the added device was read back from storage.
 */
package az.aliptv.pult

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs 1 and 2: the app starts on the saved devices; adding and deleting persist. */
@RunWith(AndroidJUnit4::class)
class DeviceListTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun listsSavedDevicesAndPersistsAddAndDelete() {
        Tv.disconnect()
        // commit() writes synchronously, so the seeded JSON is on disk before the activity reads
        // its saved list at launch.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("pult", 0).edit()
            .putString("devices", """[{"name":"Zal","host":"10.0.0.5","port":6466,"mac":"","mode":"atv"}]""").commit()
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Zal").assertExists()
            rule.onNodeWithText("＋ IP").performClick()
            rule.onNode(hasSetTextAction()).performTextInput("10.0.0.9")
            rule.onNodeWithText("ADB").performClick()
            rule.onNodeWithText("Əlavə et").performClick()
            rule.onNodeWithText("10.0.0.9 · ADB").assertExists()
            // Index 0 is the seeded "Zal" row, which comes before the newly added device in the
            // list.
            rule.onAllNodesWithText("Sil")[0].performClick()
            rule.onNodeWithText("Zal").assertDoesNotExist()
        }
        // Emptying the in-memory list before relaunching makes the next assertion depend on what
        // the app reloads from preferences, not on state left over from the first activity.
        Devices.list.value = emptyList()
        ActivityScenario.launch(MainActivity::class.java).use {
            // Choosing ADB in the form gives port 5555 and mode "adb", and the name defaults to
            // the typed IP.
            assertEquals(listOf(Device("10.0.0.9", "10.0.0.9", 5555, "", "adb")), Devices.list.value)
            rule.onNodeWithText("10.0.0.9 · ADB").assertExists()
        }
    }
}
