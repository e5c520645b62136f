/*
 * STAND-IN FOR THE TV. This is not Pult and not a real Android TV: it is a plain program that plays
 * the TV this machine lacks, so that the app's own code runs for real against it. It speaks the TV
 * remote protocol over TLS (pairing on 6467, control on 6466), an ADB endpoint for dadb (5555 by
 * default) and Wake-on-LAN on UDP 9, and prints every message or command it receives on one line.
 * Tests start it in-process; the README gives the command that starts it on its own.
 */
package tvstub

import az.aliptv.pult.int
import az.aliptv.pult.parsePb
import az.aliptv.pult.pb
import az.aliptv.pult.readFrame
import az.aliptv.pult.str
import az.aliptv.pult.sub
import az.aliptv.pult.writeFrame
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import kotlin.concurrent.thread
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

class StandInTv(
    val bind: String = "127.0.0.1",
    val adbPort: Int = 5555,
    val vendor: String = "Stand-in",
    val model: String = "TV-1",
    val mac: String = "02:00:0a:4d:00:01",
    val width: Int = 1920,
    val height: Int = 1080,
    val packages: List<String> = listOf("com.android.tv.settings", "com.google.android.youtube.tv", "org.xbmc.kodi"),
    /** false plays a box with ADB alone: the remote-protocol ports stay closed. */
    val remote: Boolean = true,
) {
    /** Every message or command received, one line each, as printed. */
    val events = CopyOnWriteArrayList<String>()
    @Volatile var awake = true; private set
    /** The pairing code shown now (null before a client asks for one). */
    @Volatile var code: String? = null; private set
    private val paired = CopyOnWriteArrayList<ByteArray>()
    private val controls = CopyOnWriteArrayList<SSLSocket>()
    private val closeables = CopyOnWriteArrayList<AutoCloseable>()
    private val rnd = SecureRandom()
    // Made on first use, so an instance read only for its defaults makes no key.
    private val ssl by lazy { serverContext() }

    fun log(s: String) { println("[tv] $s"); events += s }

    fun start(): StandInTv {
        log("STAND-IN FOR THE TV: not a real Android TV; it plays one for Pult.")
        log("listening on $bind: ${if (remote) "pairing 6467, control 6466, " else ""}adb $adbPort, wake-on-lan udp 9 for $mac")
        if (remote) {
            serve(tls(6467)) { pairing(it as SSLSocket) }
            serve(tls(6466)) { control(it as SSLSocket) }
        }
        serve(ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(bind, adbPort)) }) { adb(it) }
        runCatching { DatagramSocket(null).apply { reuseAddress = true; bind(InetSocketAddress(9)) } }
            .onSuccess { s -> closeables += s; thread(isDaemon = true) { wol(s) } }
            .onFailure { log("wake-on-lan unavailable: ${it.message}") }
        return this
    }

    fun stop() { closeables.forEach { runCatching { it.close() } }; closeables.clear(); controls.clear() }

    private fun tls(port: Int) = (ssl.serverSocketFactory.createServerSocket() as SSLServerSocket).apply {
        wantClientAuth = true; reuseAddress = true; bind(InetSocketAddress(bind, port))
    }

    private fun serve(ss: ServerSocket, handle: (Socket) -> Unit) {
        closeables += ss
        thread(isDaemon = true) {
            while (!ss.isClosed) {
                val s = runCatching { ss.accept() }.getOrNull() ?: break
                closeables += s
                thread(isDaemon = true) { runCatching { handle(s) }; runCatching { s.close() } }
            }
        }
    }

    // ───── pairing (6467) ─────
    private fun pairing(s: SSLSocket) {
        s.startHandshake()
        val client = s.session.peerCertificates[0] as X509Certificate
        var secret: ByteArray? = null
        fun reply(status: Int, field: Int) =
            writeFrame(s.outputStream, pb { int(1, 2); int(2, status); if (field > 0) msg(field, pb {}) }.build())
        while (true) {
            val m = parsePb(readFrame(s.inputStream))
            val f = m.firstOrNull { it.num >= 10 }?.num ?: 0
            log("pairing message $f from ${s.inetAddress.hostAddress}")
            when (f) {
                10 -> reply(200, 11)
                20 -> reply(200, 20)
                30 -> {
                    val nonce = ByteArray(2).also { rnd.nextBytes(it) }
                    val h = hash(client.publicKey as RSAPublicKey, nonce)
                    secret = h; code = hex(byteArrayOf(h[0]) + nonce)
                    log("PAIRING CODE: $code")
                    reply(200, 31)
                }
                40 -> {
                    val got = m.sub(40)?.firstOrNull { it.num == 1 }?.b
                    if (secret != null && got != null && got.contentEquals(secret)) {
                        paired += client.encoded; log("paired: secret accepted"); reply(200, 41)
                    } else { log("pairing refused: wrong secret"); reply(402, 0) }
                }
                else -> reply(400, 0)
            }
        }
    }

    private fun hash(c: RSAPublicKey, nonce: ByteArray): ByteArray {
        val sKey = serverCert.publicKey as RSAPublicKey
        val md = MessageDigest.getInstance("SHA-256")
        listOf(c.modulus, c.publicExponent, sKey.modulus, sKey.publicExponent).forEach { md.update(unsigned(it)) }
        md.update(nonce)
        return md.digest()
    }

    private fun unsigned(b: BigInteger) = b.toByteArray().let { if (it.size > 1 && it[0].toInt() == 0) it.copyOfRange(1, it.size) else it }
    private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }

    // ───── control (6466) ─────
    private fun control(s: SSLSocket) {
        s.startHandshake()
        val cert = (s.session.peerCertificates[0] as X509Certificate).encoded
        if (paired.none { it.contentEquals(cert) }) { log("control: client not paired, refused"); return }
        log("control: paired client connected")
        controls += s
        send(s, pb { msg(1, pb { int(1, 622); msg(2, pb { str(1, model); str(2, vendor) }) }) }.build())
        send(s, pb { msg(2, pb { int(1, 622) }) }.build())
        send(s, started())
        var ping = 0L
        thread(isDaemon = true) {
            while (!s.isClosed) { Thread.sleep(4000); runCatching { send(s, pb { msg(8, pb { int(1, ++ping) }) }.build()) } }
        }
        try {
            while (true) {
                val m = parsePb(readFrame(s.inputStream))
                m.sub(9)?.let { if (it.int(1) != ping) log("ping answer ${it.int(1)} does not match $ping") }
                m.sub(1)?.let { log("configuration answer, features ${it.int(1)}") }
                m.sub(2)?.let { log("active answer") }
                m.sub(10)?.let { key(it.int(1).toInt(), it.int(2).toInt()) }
                m.sub(21)?.sub(3)?.sub(2)?.let { log("ime text ${it.str(3)}") }
                m.sub(90)?.let { log("launch ${it.str(1)}") }
            }
        } finally { controls -= s }
    }

    private fun started() = pb { msg(40, pb { int(1, if (awake) 1 else 0) }) }.build()
    private fun send(s: SSLSocket, b: ByteArray) = synchronized(s) { writeFrame(s.outputStream, b) }

    /** A key from any of its inputs (remote protocol, ADB); 26, 223 and 224 change the power state. */
    fun key(code: Int, direction: Int) {
        log("key $code $direction")
        if (direction == 2) return
        when (code) { 26 -> power(!awake); 223 -> power(false); 224 -> power(true) }
    }

    private fun power(on: Boolean) {
        if (on == awake) return
        awake = on; log("power ${if (on) "on" else "off"}")
        controls.forEach { runCatching { send(it, started()) } }
    }

    // ───── Wake-on-LAN (UDP 9) ─────
    private fun wol(s: DatagramSocket) {
        val want = ByteArray(6) { -1 } + ByteArray(96) { mac.split(":")[it % 6].toInt(16).toByte() }
        val buf = ByteArray(512)
        while (!s.isClosed) {
            val p = DatagramPacket(buf, buf.size)
            runCatching { s.receive(p) }.onFailure { return }
            val ok = p.length == 102 && buf.copyOf(102).contentEquals(want)
            log("wake-on-lan packet from ${p.address.hostAddress}: ${if (ok) "magic packet for $mac" else "not for this TV"}")
            if (ok) power(true)
        }
    }

    // ───── ADB ─────
    private fun adb(s: Socket) {
        val inp = DataInputStream(s.getInputStream().buffered())
        val out = s.getOutputStream().buffered()
        var nextId = 1
        while (true) {
            val h = ByteArray(24).also { inp.readFully(it) }
            val bb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN)
            val cmd = bb.int; val a0 = bb.int; val a1 = bb.int; val len = bb.int
            val data = ByteArray(len).also { inp.readFully(it) }
            when (cmd) {
                CNXN -> { log("adb: connection from ${s.inetAddress.hostAddress}"); adbSend(out, AUTH, 1, 0, ByteArray(20).also { rnd.nextBytes(it) }) }
                // Any AUTH reply is accepted here without checking it. A real adbd verifies the
                // client's signature or public key before it answers with CNXN.
                AUTH -> {
                    log("adb: client key accepted")
                    adbSend(out, CNXN, 0x01000001, 256 * 1024,
                        "device::ro.product.name=$model;ro.product.model=$model;ro.product.device=$model;features=shell_v2,cmd\u0000".toByteArray())
                }
                OPEN -> {
                    val dest = String(data).trimEnd('\u0000')
                    val local = nextId++
                    adbSend(out, OKAY, local, a0, ByteArray(0))
                    val service = dest.substringBefore(':'); val command = dest.substringAfter(':')
                    log("adb: $command")
                    val result = shell(command)
                    val payload = if (service.startsWith("shell,v2")) packet(1, result) + packet(3, byteArrayOf(0)) else result
                    payload.toList().chunked(64 * 1024).forEach { adbSend(out, WRTE, local, a0, it.toByteArray()) }
                    adbSend(out, CLSE, local, a0, ByteArray(0))
                }
                // Data written by the client is only acknowledged and then ignored, whereas a real
                // adbd passes it on to the open service.
                WRTE -> adbSend(out, OKAY, a1, a0, ByteArray(0))
            }
        }
    }

    private fun packet(id: Int, b: ByteArray) =
        ByteBuffer.allocate(5 + b.size).order(ByteOrder.LITTLE_ENDIAN).put(id.toByte()).putInt(b.size).put(b).array()

    private fun adbSend(out: OutputStream, cmd: Int, a0: Int, a1: Int, data: ByteArray) = synchronized(out) {
        val h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(cmd).putInt(a0).putInt(a1).putInt(data.size).putInt(data.sumOf { it.toInt() and 0xFF }).putInt(cmd.inv())
        out.write(h.array()); out.write(data); out.flush()
    }

    /** Runs one shell command against the TV's own state. */
    private fun shell(c: String): ByteArray {
        val a = c.trim().split(Regex("\\s+"))
        // Only the prefixes listed below get an answer, and any other command yields empty output.
        // A real device shell would run the command.
        val text = when {
            a[0] == "echo" -> c.trim().removePrefix("echo").trim() + "\n"
            c.startsWith("getprop ro.product.model") -> "$model\n"
            c.startsWith("cat /sys/class/net/wlan0/address") -> "$mac\n"
            c.startsWith("wm size") -> "Physical size: ${width}x$height\n"
            c.startsWith("dumpsys power") -> "  mWakefulness=${if (awake) "Awake" else "Asleep"}\n"
            c.startsWith("input keyevent") -> { a.drop(2).mapNotNull { it.toIntOrNull() }.forEach { key(it, 3) }; "" }
            c.startsWith("input text") -> {
                log("text ${c.substringAfter("input text").trim().removeSurrounding("'").replace("'\\''", "'").replace("%s", " ")}"); ""
            }
            c.startsWith("am broadcast -a ADB_INPUT_B64") -> { log("text ${String(Base64.getDecoder().decode(a.last()))}"); "Broadcast completed: result=0\n" }
            c.startsWith("monkey -p") -> { log("launch ${a[2]}"); "Events injected: 1\n" }
            c.startsWith("pm list packages") -> packages.filter { it.contains(a.getOrNull(3) ?: "") }.joinToString("") { "package:$it\n" }
            c.startsWith("screencap") -> return png()
            else -> ""
        }
        return text.toByteArray()
    }

    /** The screen: a PNG of the screen size in one colour, blue while awake and black asleep. */
    private fun png(): ByteArray {
        val rgb = if (awake) byteArrayOf(0x1E, 0x3A, 0x8A.toByte()) else byteArrayOf(0, 0, 0)
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            val row = ByteArray(1 + width * 3).also { r -> for (x in 0 until width) rgb.copyInto(r, 1 + x * 3) }
            repeat(height) { z.write(row) }
        }
        val out = ByteArrayOutputStream().apply { write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        fun chunk(t: String, d: ByteArray) {
            val crc = CRC32().apply { update(t.toByteArray()); update(d) }
            out.write(ByteBuffer.allocate(4).putInt(d.size).array()); out.write(t.toByteArray()); out.write(d)
            out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(byteArrayOf(8, 2, 0, 0, 0)).array())
        chunk("IDAT", raw.toByteArray()); chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private lateinit var serverCert: X509Certificate

    private fun serverContext(): SSLContext {
        val kp = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val name = X500Name("CN=stand-in-tv")
        val now = System.currentTimeMillis()
        serverCert = JcaX509CertificateConverter().getCertificate(
            JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), Date(now - 86_400_000L), Date(now + 86_400_000L * 3650), name, kp.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(kp.private)))
        val ks = KeyStore.getInstance("PKCS12").apply { load(null, null); setKeyEntry("tv", kp.private, CharArray(0), arrayOf(serverCert)) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, CharArray(0)) }
        val anyClient = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, arrayOf(anyClient), null) }
    }

    companion object {
        const val CNXN = 0x4e584e43; const val AUTH = 0x48545541; const val OPEN = 0x4e45504f
        const val OKAY = 0x59414b4f; const val CLSE = 0x45534c43; const val WRTE = 0x45545257
    }
}

/** Starts the stand-in on its own: --bind, --adb-port, --vendor, --model, --mac, --size WxH, --packages a,b,c. */
fun main(args: Array<String>) {
    val o = args.toList().chunked(2).associate { it[0].removePrefix("--") to it.getOrElse(1) { "" } }
    val size = o["size"]?.split("x")?.map { it.toInt() }
    val d = StandInTv()
    StandInTv(o["bind"] ?: d.bind, o["adb-port"]?.toInt() ?: d.adbPort, o["vendor"] ?: d.vendor, o["model"] ?: d.model,
        o["mac"] ?: d.mac, size?.get(0) ?: d.width, size?.get(1) ?: d.height, o["packages"]?.split(",") ?: d.packages).start()
    Thread.currentThread().join()
}
