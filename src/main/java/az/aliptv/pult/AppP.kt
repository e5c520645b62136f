/*
 * Immutable value of three strings, compared and hashed on all three.
 */
package az.aliptv.pult

internal data class AppP(val name: String, val pkg: String, val ic: String)
