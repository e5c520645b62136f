package az.aliptv.pult

/**
 * Singleton click handler that sends the menu key on every invocation.
 */
internal object TouchTabMenu : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyMenu)
    }
}
