/*
 * Closed set of connection states, each carrying the host, device or message it needs.
 */
package az.aliptv.pult

sealed interface Conn {
    object Idle : Conn
    class Connecting(val host: String) : Conn
    class NeedCode(val device: Device, val error: String? = null) : Conn
    class Online(val device: Device) : Conn
    class Failed(val msg: String) : Conn
}
