package az.aliptv.pult

/**
 * Singleton click handler that sends the back key on every invocation.
 */
internal object TouchTabBack : Function0<Unit> {
    override fun invoke() {
        Tv.key(keyBack)
    }
}
