/*
 * Swipes downward at mid-width from 30% to 70% of screen height, duration 250.
 */
package az.aliptv.pult

internal object ScreenTabSwipeDown : Function0<Unit> {
    override fun invoke() {
        val cx = Tv.screenW / 2
        Tv.swipe(cx, (Tv.screenH * 0.3).toInt(), cx, (Tv.screenH * 0.7).toInt(), 250)
    }
}
