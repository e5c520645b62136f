/*
 * Keeps a saved list of devices and the last-used host in SharedPreferences, exposes both as state
 * flows, and finds or wakes devices on the local network. init must run before anything touching
 * prefs, since prefs needs ctx. upsert and remove replace entries by host, update last, then
 * persist through save. scan probes hosts under the prefix from localPrefix, and wake sends a
 * Wake-on-LAN magic packet there and to the global broadcast.
 */
package az.aliptv.pult

import android.content.Context
import java.net.Inet4Address
import java.net.InetAddress
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONArray
import org.json.JSONObject

object Devices {
    private lateinit var ctx: Context
    val list = MutableStateFlow<List<Device>>(emptyList())
    val last = MutableStateFlow<String?>(null)

    private val prefs get() = ctx.getSharedPreferences("pult", Context.MODE_PRIVATE)

    fun init(c: Context) {
        ctx = c.applicationContext
        // Malformed stored JSON, or an entry missing name or host, yields an empty list instead of
        // failing init.
        list.value = runCatching {
            val arr = JSONArray(prefs.getString("devices", "[]"))
            (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                // Missing port defaults to 5555 and mode to "adb"; optString gives an empty mac
                // when absent.
                Device(o.getString("name"), o.getString("host"), o.optInt("port", 5555),
                    o.optString("mac"), o.optString("mode", "adb"))
            }
        }.getOrDefault(emptyList())
        last.value = prefs.getString("last", null)
    }

    private fun save() {
        val arr = JSONArray()
        list.value.forEach { arr.put(JSONObject()
            .put("name", it.name).put("host", it.host).put("port", it.port)
            .put("mac", it.mac).put("mode", it.mode)) }
        // last is written in the same edit as devices, so both are stored together; apply()
        // commits asynchronously.
        prefs.edit().putString("devices", arr.toString()).putString("last", last.value).apply()
    }

    /**
     * Filtering by host first keeps at most one entry per host and moves the updated device to the
     * end.
     */
    fun upsert(d: Device) { list.value = list.value.filter { it.host != d.host } + d; last.value = d.host; save() }
    fun remove(d: Device) { list.value = list.value.filter { it.host != d.host }; if (last.value == d.host) last.value = null; save() }

    /** "192.168.1" из IPv4 интерфейса телефона */
    fun localPrefix(): String? = runCatching {
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.interfaceAddresses }
            .map { it.address }.filterIsInstance<Inet4Address>()
            .map { it.hostAddress ?: "" }
            .firstOrNull { it.startsWith("192.168.") || it.startsWith("10.") || it.startsWith("172.") }
            ?.substringBeforeLast('.')
    }.getOrNull()

    /** Параллельно проверяет 1..254 на порт 6466/5555, возвращает найденные IP */
    suspend fun scan(onFound: (String) -> Unit, onProgress: (Float) -> Unit): List<String> =
        withContext(Dispatchers.IO) {
            val pre = localPrefix() ?: return@withContext emptyList()
            val found = Collections.synchronizedList(mutableListOf<String>())
            val done = AtomicInteger()
            coroutineScope {
                (1..254).chunked(32).forEach { batch ->
                    batch.map { i ->
                        async {
                            val h = "$pre.$i"
                            // The second port is tried only if the first fails, so each host is
                            // added at most once.
                            if (reachable(h, ATV_REMOTE_PORT, 400) || reachable(h, 5555, 400)) {
                                // onFound and onProgress are called from IO worker threads.
                                found.add(h); onFound(h)
                            }
                            // After the first batch progress is 32/254, about 0.126; it reaches
                            // 1.0 when all hosts finish.
                            onProgress(done.incrementAndGet() / 254f)
                        }
                    }.awaitAll()
                }
            }
            found.toList()
        }

    /** WoL: магический пакет broadcast на UDP 9 и 7 */
    suspend fun wake(mac: String): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // A non-hex pair or fewer than six pairs throws inside runCatching, so wake returns
            // false.
            val macBytes = mac.split(":").map { it.toInt(16).toByte() }.toByteArray()
            // Six 0xFF bytes followed by the MAC repeated 16 times, 102 bytes in all.
            val pkt = ByteArray(6) { 0xFF.toByte() } + ByteArray(96) { macBytes[it % 6] }
            DatagramSocket().use { s ->
                s.broadcast = true
                val targets = listOfNotNull("255.255.255.255", localPrefix()?.let { "$it.255" })
                targets.forEach { t ->
                    listOf(9, 7).forEach { port ->
                        s.send(DatagramPacket(pkt, pkt.size, InetAddress.getByName(t), port))
                    }
                }
            }
            // true only means every send completed without throwing, not that the device woke.
            true
        }.getOrDefault(false)
    }
}
