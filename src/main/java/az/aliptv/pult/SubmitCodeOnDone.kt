/*
 * A keyboard action handler with the same six-character check as SubmitCodeOnClick, so the
 * keyboard's done action submits the same way a click does, and the scope is not used.
 */
package az.aliptv.pult

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

internal class SubmitCodeOnDone(
    private val onOk: (String) -> Unit,
    private val code: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    override fun invoke(scope: KeyboardActionScope) {
        if (code.value.length == 6) onOk(code.value)
    }
}
