/*
 * Immutable value record for one device; data-class equality compares all five fields, defaults
 * included.
 */
package az.aliptv.pult

data class Device(
    val name: String,
    val host: String,
    val port: Int = 5555,
    val mac: String = "",
    val mode: String = "atv"
)
