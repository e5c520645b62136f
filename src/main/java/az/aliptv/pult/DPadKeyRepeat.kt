package az.aliptv.pult

import kotlinx.coroutines.delay

/** Basıb saxlandıqda təkrar göndərir. */
suspend fun repeatDPadKey(code: Int) {
    // Held for one second, this sends at about 450, 580, 710, 840 and 970 ms.
    delay(450)
    // It never stops by itself, only when the caller's coroutine is cancelled.
    while (true) {
        Tv.key(code)
        delay(130)
    }
}
