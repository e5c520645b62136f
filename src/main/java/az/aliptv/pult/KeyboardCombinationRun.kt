/*
 * Callback object that hands the fixed text "input keycombination 113 29" to Tv.run each time it
 * is invoked.
 */
package az.aliptv.pult

object KeyboardCombinationRun : () -> Unit {
    override fun invoke() {
        Tv.run("input keycombination 113 29")
    }
}
