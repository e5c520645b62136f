/*
 * A click handler that passes the code to onOk only when it holds exactly six characters, and
 * otherwise does nothing.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState

internal class SubmitCodeOnClick(
    private val onOk: (String) -> Unit,
    private val code: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        if (code.value.length == 6) onOk(code.value)
    }
}
