/*
 * Progress callback that copies each fraction it receives straight into the float state.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableFloatState

internal class UpdateScanProgress(
    private val progress: MutableFloatState,
) : ((Float) -> Unit) {
    override fun invoke(frac: Float) {
        progress.floatValue = frac
    }
}
