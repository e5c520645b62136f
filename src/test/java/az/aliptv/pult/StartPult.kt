/*
 * Launches MainActivity under Robolectric with native graphics and draws the decor view into an
 * ARGB bitmap. It saves that bitmap as a PNG, then prints every text node in the unmerged
 * semantics tree. Unlike the tests, it seeds no preferences and does not disconnect Tv first.
 */
package az.aliptv.pult

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's runner, not a test (surefire's default includes skip it): starts MainActivity
 * under Robolectric, writes the screen to target/pult-start.png and prints the texts on screen.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartPult {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { sc ->
            rule.waitForIdle()
            val png = File("target/pult-start.png").absoluteFile
            sc.onActivity { a ->
                val v = a.window.decorView
                // createBitmap throws on a zero width or height, so this relies on the view having
                // been laid out.
                val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(b))
                // PNG is lossless, so Android ignores the quality value of 100 for this format.
                png.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Screen written to $png; texts on screen:")
            // The unmerged tree lists each text node on its own, instead of folding texts into
            // their clickable parents.
            rule.onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
                .forEach { n -> n.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  $it") } }
        }
    }
}
