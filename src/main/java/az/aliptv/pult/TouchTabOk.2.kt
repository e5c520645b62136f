package az.aliptv.pult

/**
 * Singleton click handler that sends the OK key on every invocation.
 */
internal object TouchTabOk : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyOk)
    }
}
