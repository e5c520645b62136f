/*
 * A tap handler that ignores the tap position and launches its item through Tv.launch.
 */
package az.aliptv.pult

import androidx.compose.ui.geometry.Offset

internal class LaunchOnTap(private val item: String) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        Tv.launch(item)
    }
}
