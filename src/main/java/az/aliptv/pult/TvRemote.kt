/*
 * Drives a TV remote over one of two links: the native Android TV remote protocol through
 * AtvRemote, with pairing done by AtvPairing, or an ADB shell through dadb. connect first tears
 * down any earlier link, then connectAtv or connectAdb reports progress through state. On success,
 * startWorker launches one coroutine that runs queued send lambdas in order, and on ADB links only
 * a poll that refreshes awake every 4 s. The public send methods use the native route while atv is
 * set and otherwise queue shell commands. A failing job or poll calls onLost, which drops the link
 * only while the state is Online.
 */
package az.aliptv.pult

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import dadb.AdbKeyPair
import dadb.Dadb

import java.io.File
import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Qoşulma orkestratoru. İki rejim:
 *  • "atv" — Android TV protokolu (port 6466), cütləşmə ilə (AtvPairing/AtvRemote).
 *  • "adb" — ADB ilə (dadb).
 */
object Tv {

    /**
     * Connection status (Idle, Connecting, NeedCode, Online, Failed), written by both connect
     * paths, submitCode, cancelPairing, onLost and disconnect.
     */
    val state = MutableStateFlow<Conn>(Conn.Idle)
    // null = məlum deyil; true/false = ekran oyaqdır / yatıb
    val awake = MutableStateFlow<Boolean?>(null)
    /**
     * User-facing hint, set when an action has no native route or when text was transliterated;
     * nothing here clears it.
     */
    val notice = MutableStateFlow<String?>(null)

    // ─── ADB yolu (yalnız "adb" rejimi) ───
    @Volatile internal var dadb: Dadb? = null
    /**
     * Cached for the life of the object and not reset by disconnect, so every ADB link reuses the
     * same key.
     */
    private var keyPair: AdbKeyPair? = null
    /**
     * Cached result of adbKeyboard, where null means not checked yet; disconnect resets it so each
     * new link checks again.
     */
    private var adbKb: Boolean? = null

    // ─── Android TV protokol yolu ───
    @Volatile private var atv: AtvRemote? = null
    /**
     * Open pairing session kept between connectAtv and submitCode; submitCode, cancelPairing and
     * disconnect close it.
     */
    internal var pairing: AtvPairing? = null

    // Ekran ölçüləri (ADB rejimində "wm size" ilə yenilənir)
    @Volatile var screenW = 1920; private set
    @Volatile var screenH = 1080; private set

    /**
     * SupervisorJob keeps a failure in the worker or the poll from cancelling the other one or the
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Capacity 16 with DROP_OLDEST, so trySend never rejects; if 17 presses arrive before the
     * worker drains any, the first is lost.
     */
    internal val queue = Channel<() -> Unit>(16, BufferOverflow.DROP_OLDEST)
    private var worker: Job? = null
    private var poll: Job? = null

    fun isAtv() = atv != null

    // ───────────────────────────── açar ─────────────────────────────
    private fun adbKeys(dir: File): AdbKeyPair {
        // Key files are generated only when either one is missing; after that, the pair is read
        // and cached.
        keyPair?.let { return it }
        val priv = File(dir, "adbkey"); val pub = File(dir, "adbkey.pub")
        if (!priv.exists() || !pub.exists()) AdbKeyPair.generate(priv, pub)
        return AdbKeyPair.read(priv, pub).also { keyPair = it }
    }

    // ───────────────────────────── qoşulma ─────────────────────────────
    suspend fun connect(dir: File, d: Device): Result<Device> = withContext(Dispatchers.IO) {
        // keepState = true lets Connecting replace the old state directly, without passing through
        // Idle.
        disconnect(keepState = true)
        state.value = Conn.Connecting(d.host)
        // Any mode other than "adb" takes the Android TV path.
        if (d.mode == "adb") connectAdb(dir, d) else connectAtv(dir, d)
    }

    private fun fail(msg: String): Result<Device> {
        state.value = Conn.Failed(msg); return Result.failure(Exception(msg))
    }

    private suspend fun connectAtv(dir: File, d: Device): Result<Device> {
        try {
            val id = AtvCrypto.identity(dir)
            // If the remote port does not answer within 2.5 s, it falls back to ADB on the
            // device's own port, or on 5555 when that port is the remote port. For example, d.port
            // 6466 leads to a 1.5 s probe of 5555.
            if (!reachable(d.host, ATV_REMOTE_PORT, 2500)) {
                val altAdb = if (d.port != ATV_REMOTE_PORT) d.port else 5555
                if (reachable(d.host, altAdb, 1500))
                    return connectAdb(dir, d.copy(port = altAdb, mode = "adb"))
                return fail("Cihaz cavab vermir. TV açıqdır və telefonla eyni Wi-Fi-dadır?")
            }
            try {
                val remote = AtvRemote.connect(d.host, id,
                    { awake.value = it },
                    { onLost(it) })
                atv = remote
                // A user-given name is kept unless it just repeats the host. Otherwise vendor and
                // model are joined with blanks skipped, e.g. "" and "X" give "X", with the host as
                // the last fallback.
                val nm = when {
                    d.name.isNotBlank() && d.name != d.host -> d.name
                    else -> listOf(remote.vendor, remote.model).filter { it.isNotBlank() }.joinToString(" ").ifBlank { d.host }
                }
                val dev = d.copy(name = nm, port = ATV_REMOTE_PORT, mode = "atv")
                state.value = Conn.Online(dev); startWorker()
                return Result.success(dev)
            } catch (e: NotPairedException) {
                val p = AtvPairing.open(d.host, id)
                // The session is closed if begin throws, then the error is rethrown to the outer
                // catch, which reports Failed.
                try { p.begin("Example Remote") } catch (t: Throwable) { p.close(); throw t }
                pairing = p
                state.value = Conn.NeedCode(d)
                return Result.failure(Exception("code"))
            }
        } catch (e: Throwable) {
            // Clears any half-set remote so isAtv does not report a dead link.
            atv?.close(); atv = null
            val msg = e.message?.takeIf { it.isNotBlank() } ?: "Qoşulmaq alınmadı (${e.javaClass.simpleName})"
            return fail(msg)
        }
    }

    /** TV-də görünən kodu verərək cütləşdirməni tamamla və bağlan. */
    suspend fun submitCode(dir: File, code: String): Result<Device> = withContext(Dispatchers.IO) {
        val p = pairing
        val conn = state.value
        // A code is accepted only while a session exists and the state is still NeedCode.
        if (p == null || conn !is Conn.NeedCode)
            return@withContext fail("Cütləşmə sessiyası yoxdur. Cihaza yenidən toxunun.")
        try {
            p.finish(code)
        } catch (e: BadCodeException) {
            // A wrong code keeps the session open and stays in NeedCode with the error text, so
            // the user can retry.
            state.value = Conn.NeedCode(conn.device, e.message)
            return@withContext Result.failure(e)
        } catch (e: Throwable) {
            p.close(); pairing = null
            return@withContext fail("Cütləşmə alınmadı: ${e.message ?: e.javaClass.simpleName}. Cihaza yenidən toxunun.")
        }
        // After a good code, the session is closed, then after 600 ms a full connect runs with the
        // same device, which now takes the normal remote path.
        p.close(); pairing = null
        // uğurlu cütləşdi — indi əsl ötürmə üçün yenidən qoşul
        delay(600)
        connect(dir, conn.device)
    }

    fun cancelPairing() {
        runCatching { pairing?.close() }; pairing = null
        // The state is reset only from NeedCode, so an Online or Failed state is left untouched.
        if (state.value is Conn.NeedCode) state.value = Conn.Idle
    }

    private suspend fun connectAdb(dir: File, d: Device): Result<Device> {
        try {
            val kp = adbKeys(dir)
            // runInterruptible lets the 45 s timeout interrupt the blocking handshake; a timeout
            // maps to the approval-prompt message below.
            val conn = withTimeout(45_000) {
                runInterruptible { Dadb.create(d.host, d.port, kp) }
            }
            // An "echo ok" round trip within 8 s proves the shell works. On failure the fresh
            // connection is closed before the error is rethrown.
            val ping = runCatching { withTimeout(8_000) { runInterruptible { conn.shell("echo ok").output.trim() } } }
                .onFailure { conn.close() }.getOrThrow()
            if (ping != "ok") { conn.close(); error("Cavab alınmadı") }
            dadb = conn
            // Model and MAC are optional; any shell failure yields "".
            val model = runCatching { conn.shell("getprop ro.product.model").output.trim() }.getOrDefault("")
            val mac = runCatching { conn.shell("cat /sys/class/net/wlan0/address").output.trim() }.getOrDefault("")
                .takeIf { it.matches(Regex("^([0-9a-f]{2}:){5}[0-9a-f]{2}$", RegexOption.IGNORE_CASE)) } ?: d.mac
            runCatching {
                // The last WxH match wins, so "Physical size: 1920x1080" followed by "Override
                // size: 1280x720" gives 1280x720; parse errors keep the old size.
                Regex("(\\d+)x(\\d+)").findAll(conn.shell("wm size").output).lastOrNull()?.let {
                    screenW = it.groupValues[1].toInt(); screenH = it.groupValues[2].toInt()
                }
            }
            val nm = when { d.name.isNotBlank() && d.name != d.host -> d.name; model.isBlank() -> d.host; else -> model }
            val dev = d.copy(name = nm, mac = mac, mode = "adb")
            state.value = Conn.Online(dev); startWorker()
            return Result.success(dev)
        } catch (e: Throwable) {
            dadb?.close(); dadb = null
            val msg = when {
                e is TimeoutCancellationException -> "Vaxt bitdi. TV ekranında “USB/şəbəkə sazlaması icazəsi” sorğusunu təsdiqləyin (Həmişə icazə ver) və yenidən cəhd edin."
                e.message?.contains("refused", true) == true -> "Cihaz ADB bağlantısını rədd etdi. Tənzimləmələrdə “ADB debugging / Şəbəkə ilə sazlama” aktiv olmalıdır."
                else -> e.message ?: e.javaClass.simpleName
            }
            state.value = Conn.Failed(msg)
            return Result.failure(Exception(msg))
        }
    }

    fun disconnect(keepState: Boolean = false) {
        // Both jobs are cancelled before the links close, so neither keeps running against a
        // closed link.
        worker?.cancel(); poll?.cancel()
        runCatching { dadb?.close() }; dadb = null; adbKb = null
        runCatching { atv?.close() }; atv = null
        runCatching { pairing?.close() }; pairing = null
        awake.value = null
        if (!keepState) state.value = Conn.Idle
    }

    private fun startWorker() {
        worker?.cancel(); poll?.cancel()
        // Commands left from an earlier link are dropped, so none reaches the new one.
        while (queue.tryReceive().isSuccess) Unit
        worker = scope.launch {
            // Each job is isolated. A throw calls onLost, but the loop keeps draining, and later
            // ADB jobs become no-ops once dadb is null.
            for (j in queue) runCatching { j() }.onFailure { onLost(it) }
        }
        // Android TV links get awake from the callback passed to AtvRemote.connect, so there is no
        // poll.
        if (dadb == null) return  // oyaqlıq yoxlaması yalnız ADB yolunda
        poll = scope.launch {
            while (isActive) {
                val c = dadb ?: break
                runCatching {
                    val sp = c.shell("dumpsys power | grep -m1 -E 'mWakefulness=|Display Power: state='").output
                    // "Asleep", "state=OFF" or "Dozing" mean asleep; any other non-blank line
                    // means awake; empty output means unknown.
                    awake.value = when {
                        sp.contains("Asleep", true) -> false
                        sp.contains("state=OFF") || sp.contains("Dozing", true) -> false
                        sp.isNotBlank() -> true
                        else -> null
                    }
                }.onFailure { onLost(it); return@launch }
                delay(4000)
            }
        }
    }

    private fun onLost(e: Throwable) {
        // Errors while Connecting, NeedCode or already Failed are ignored. Worker and poll are not
        // cancelled here, only the links are dropped.
        if (state.value is Conn.Online) {
            state.value = Conn.Failed("Bağlantı kəsildi (cihaz söndü və ya şəbəkə dəyişdi). Cihaza yenidən toxunun.")
            runCatching { dadb?.close() }; dadb = null
            runCatching { atv?.close() }; atv = null
            awake.value = null
        }
    }

    // ───────────────────────────── göndərmələr ─────────────────────────────
    private fun job(j: () -> Unit) { queue.trySend(j) }
    /**
     * dadb is read when the job runs, not when it is queued, so a command queued before a loss
     * does nothing.
     */
    private fun adbOnly(cmd: String) { job { dadb?.shell(cmd) } }

    /** Shell əmri; Android TV rejimində yalnız "input keyevent" kodlarını çıxarıb nativ göndərir. */
    fun run(cmd: String) {
        val remote = atv
        if (remote == null) { adbOnly(cmd); return }
        // In Android TV mode only "input keyevent N [N …]" is translated. For example, "input
        // keyevent 19 19 23" queues one job that sends 19, 19 and 23.
        val m = Regex("^input keyevent ((?:\\d+ ?)+)$").find(cmd.trim())
        if (m != null) {
            val codes = m.groupValues[1].trim().split(" ").mapNotNull { it.toIntOrNull() }
            job { codes.forEach { remote.key(it) } }
        } else notice.value = "Bu əməliyyat yalnız ADB rejimində işləyir."
    }

    fun key(code: Int) {
        val a = atv
        if (a != null) job { a.key(code) } else adbOnly("input keyevent $code")
    }
    @Throws(IOException::class)
    fun keys(vararg codes: Int) {
        val a = atv
        // On ADB all codes go in one shell call; on Android TV they go in one queued job.
        if (a != null) job { codes.forEach { c -> a.key(c) } } else adbOnly("input keyevent ${codes.joinToString(" ")}")
    }
    fun longKey(code: Int) {
        val a = atv
        if (a != null) job { a.longKey(code) } else adbOnly("input keyevent --longpress $code")
    }

    // Dokunmatik — yalnız ADB
    fun tap(x: Int, y: Int) { if (atv == null) adbOnly("input tap $x $y") }
    fun swipe(x1: Int, y1: Int, x2: Int, y2: Int, ms: Int = 250) {
        if (atv == null) { adbOnly("input swipe $x1 $y1 $x2 $y2 $ms"); return }
        val dx = x2 - x1; val dy = y2 - y1   // nativ yol — istiqaməti yönə dəyişib göndər
        // The swipe becomes the opposite arrow key, with ties going to vertical. For example,
        // (500,800) to (500,300) gives dy = -500, so keyDown is sent.
        val k = if (kotlin.math.abs(dy) >= kotlin.math.abs(dx)) { if (dy < 0) keyDown else keyUp }
                else { if (dx < 0) keyRight else keyLeft }
        key(k)
    }
    /**
     * A long press is a zero-length 900 ms swipe; in Android TV mode it does nothing.
     */
    fun longTap(x: Int, y: Int) { if (atv == null) adbOnly("input swipe $x $y $x $y 900") }

    /** Tətbiqi başlat — Android TV rejimində market://launch linki ilə. */
    fun launch(pkg: String) {
        val a = atv
        // Android TV opens the app through a market launch link. ADB sends one monkey event to the
        // package's launcher activity.
        if (a != null) job { a.launch("market://launch?id=$pkg") }
        else adbOnly("monkey -p $pkg -c android.intent.category.LAUNCHER 1")
    }
    /**
     * Alias of run, with the same keyevent-only limit in Android TV mode.
     */
    fun start(cmd: String) = run(cmd)

    /** Mətn — ADB rejimində ADBKeyboard (ö/ə/ü tam), yoxsa translit qapısı ilə yazır. */
    fun type(text: String) {
        if (text.isEmpty()) return
        val a = atv
        if (a != null) { job { a.text(text) }; return }   // Android TV: tam Unicode
        val nonAscii = text.any { it.code > 127 }
        // Non-ASCII text goes as Base64 in a broadcast when the keyboard package is present, so no
        // shell escaping of the raw text is needed.
        if (nonAscii && adbKeyboard()) {
            val b64 = Base64.encodeToString(text.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            adbOnly("am broadcast -a ADB_INPUT_B64 --es msg $b64")
            return
        }
        val s = if (nonAscii) translit(text).also {
            notice.value = "Qeyd: xüsusi hərflər latınlaşdırıldı (ə→e, ş→s …). Tam dəstək üçün TV-də ADBKeyboard quraşdırın."
        } else text
        // Text is sent in 40-character pieces: '%' is dropped, quotes are escaped for
        // single-quoting, and spaces become %s. For example, a b's becomes 'a%sb'\''s'.
        s.chunked(40).forEach { seg ->
            adbOnly("input text '" + seg.replace("%", "").replace("'", "'\\''").replace(" ", "%s") + "'")
        }
    }

    private fun adbKeyboard(): Boolean {
        // The first result, including false after a failed check, is reused until the link closes.
        adbKb?.let { return it }
        val ok = runCatching {
            dadb?.shell("pm list packages com.android.adbkeyboard")?.output?.contains("adbkeyboard") == true
        }.getOrDefault(false)
        adbKb = ok
        return ok
    }

    /**
     * Latin-alphabet Azerbaijani letters and lowercase Cyrillic; uppercase Cyrillic is found
     * through the lowercase fallback in translit.
     */
    private val transliterationTable = mapOf(
        'ə' to "e", 'Ə' to "E", 'ı' to "i", 'İ' to "I",
        'ş' to "s", 'Ş' to "S", 'ç' to "c", 'Ç' to "C",
        'ğ' to "g", 'Ğ' to "G", 'ö' to "o", 'Ö' to "O",
        'ü' to "u", 'Ü' to "U",
        // rus əlifbası (kiril hərfləri)
        'а' to "a", 'б' to "b", 'в' to "v", 'г' to "g", 'д' to "d",
        'е' to "e", 'ё' to "e", 'ж' to "zh", 'з' to "z", 'и' to "i", 'й' to "y",
        'к' to "k", 'л' to "l", 'м' to "m", 'н' to "n", 'о' to "o",
        'п' to "p", 'р' to "r", 'с' to "s", 'т' to "t", 'у' to "u",
        'ф' to "f", 'х' to "h", 'ц' to "c", 'ч' to "ch", 'ш' to "sh",
        'щ' to "sch", 'ы' to "y", 'э' to "e", 'ю' to "yu", 'я' to "ya",
        'ь' to "", 'ъ' to "",
    )

    private fun translit(s: String) = buildString {
        for (c in s) {
            // Exact match first, then the lowercase entry capitalised, e.g. 'Ж' gives "Zh". ASCII
            // passes through, and unmapped non-ASCII characters are dropped.
            val m = transliterationTable[c] ?: transliterationTable[c.lowercaseChar()]?.replaceFirstChar { it.uppercase() }
            if (c.code <= 127) append(c) else append(m ?: "")
        }
    }

    // ───────────────────────────── oxu / foto (yalnız ADB) ─────────────────────────────
    suspend fun shellOut(cmd: String): String = withContext(Dispatchers.IO) {
        // Returns "" when no ADB link is open.
        dadb?.shell(cmd)?.output ?: ""
    }

    suspend fun screenshot(): Bitmap? = withContext(Dispatchers.IO) {
        val c = dadb ?: return@withContext null
        runCatching {
            // Raw screencap output is read from an exec stream. Output under 100 bytes gives null;
            // otherwise it is decoded at half width and height, and any error also gives null.
            val bytes = c.open("exec:screencap -p").use { s -> s.source.readByteArray() }
            if (bytes.size < 100) null
            else BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = 2 })
        }.getOrNull()
    }
}
