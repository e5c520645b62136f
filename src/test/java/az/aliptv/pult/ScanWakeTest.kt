package az.aliptv.pult

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.NetworkInterface
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import tvstub.StandInTv

/**
 * Jobs 3 and 4: the LAN scan and Wake-on-LAN. They reach the whole subnet, so they run only inside
 * the network namespace that test.sh makes (10.77.0.1/24 on pult0), with a stand-in listening there.
 */
@RunWith(AndroidJUnit4::class)
class ScanWakeTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun insideTheNamespace() {
        assertNotNull("run through test.sh: the scan must not reach a real network", NetworkInterface.getByName("pult0"))
        assertEquals("10.77.0", Devices.localPrefix())
    }

    @Test fun scanFindsTheTvThenNothing() {
        val tv = StandInTv(bind = "10.77.0.1").start()
        launch().use {
            rule.onNodeWithText("Şəbəkədə axtar").performClick()
            rule.waitText("Tapıldı: 10.77.0.1")
            // The scan button's text returning marks the end of the scan, so "Əlavə et" is tapped
            // on a finished result.
            rule.waitText("Şəbəkədə axtar")
            rule.onNodeWithText("Əlavə et").performClick()
            rule.waitText("10.77.0.1 · Android TV")
            // After stop, a rescan must report nothing and must also drop the earlier "Tapıldı"
            // line, so results do not carry over between scans.
            tv.stop()
            rule.onNodeWithText("Şəbəkədə axtar").performClick()
            rule.waitText("Cihaz tapılmadı", substring = true)
            rule.onNodeWithText("Tapıldı: 10.77.0.1").assertDoesNotExist()
        }
    }

    /** Devices.scan reports finds from several IO threads at once; none of them may be lost. */
    @Test fun findsAtTheSameMomentAreAllListed() {
        val hosts = (1..254).map { "10.77.0.$it" }
        repeat(10) {
            val found = mutableStateOf(listOf("10.77.0.1"))
            val add = AddFoundDevice(found)
            runBlocking(Dispatchers.IO) { hosts.map { h -> async { add(h) } }.awaitAll() }
            shadowOf(Looper.getMainLooper()).idle() // runs the main-looper work the writes queued, which Robolectric drops after a test
            assertEquals("lost finds", emptyList<String>(), hosts - found.value.toSet())
            assertEquals("each once, the earlier find first", hosts.size to "10.77.0.1", found.value.size to found.value[0])
        }
    }

    @Test fun wakeSendsMagicPacketToTheTv() {
        val tv = StandInTv(bind = "10.77.0.1").start()
        try {
            // Key 223 puts the server to sleep, so awake turning true later can only come from the
            // wake packet.
            tv.key(223, 3)
            launch(Device("Zal", "10.77.0.1", 6466, tv.mac), Device("Yataq", "10.77.0.9")).use {
                // Index 1 is "Yataq", which is built with no MAC argument; its wake must fail with
                // a message instead of sending.
                rule.onAllNodesWithText("Oyat")[1].performClick()
                rule.waitText("Siqnal göndərilmədi.")
                // Index 0 carries the server's MAC, so its magic packet on UDP 9 matches and flips
                // awake back to true.
                rule.onAllNodesWithText("Oyat")[0].performClick()
                rule.waitText("Oyatma siqnalı göndərildi", substring = true)
                rule.waitUntil("awake", 20_000) { tv.awake }
            }
        } finally { tv.stop() }
    }
}
