/*
 * Cleans typed text into a code by keeping only letters and digits, taking the first six and
 * uppercasing them, so "ab-12cd9x" becomes "AB12CD".
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState

internal class FilterCodeInput(private val code: MutableState<String>) : (String) -> Unit {
    override fun invoke(input: String) {
        code.value = input.filter { it.isLetterOrDigit() }.take(6).uppercase()
    }
}
