package az.aliptv.pult

internal object ScreenTabSwipeUp : Function0<Unit> {
    override fun invoke() {
        // ekranın ortasında barmaq aşağıdan yuxarı sürüşdürülür
        val cx = Tv.screenW / 2
        // Example: with screenH 1080 it swipes from y 756 up to y 324 along the center column.
        Tv.swipe(cx, (Tv.screenH * 0.7).toInt(), cx, (Tv.screenH * 0.3).toInt(), 250)
    }
}
