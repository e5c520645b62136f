/*
 * Probes a TCP port: returns true only when connecting succeeds within timeoutMs.
 */
package az.aliptv.pult

import java.net.InetSocketAddress
import java.net.Socket

fun reachable(host: String, port: Int, timeoutMs: Int = 350): Boolean =
    runCatching { Socket().use { it.connect(InetSocketAddress(host, port), timeoutMs) } }.isSuccess
