package az.aliptv.pult

import android.view.KeyEvent

internal object KeyboardRunBatch : (() -> Unit) {
    /**
     * One shell command carries all 81 key events: "input keyevent 123 67 67 …".
     */
    override fun invoke() {
        // Kursoru sona aparır və 80 simvolu silir.
        Tv.run("input keyevent 123 " + List(80) { KeyEvent.KEYCODE_DEL }.joinToString(" "))
    }
}
