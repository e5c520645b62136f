/*
 * Sends keyOk two ways: the tap handler also sets the flash label, and the argument-free companion
 * sends the key alone.
 */
package az.aliptv.pult

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TouchTabOk(
        private val flash: MutableState<String>,
    ) : Function1<Offset, Unit> {
        override fun invoke(offset: Offset) {
        Tv.key(keyOk); flash.value = "OK"
    }

    companion object : Function0<Unit> {
        override fun invoke() {
            Tv.key(keyOk)
        }
    }
}
