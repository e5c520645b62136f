/*
 * Keeps a TLS control connection to a device open, with a daemon reader thread that parses each
 * incoming frame. The reader answers configuration, ping and feature messages, and records the
 * model, vendor and input-field values. connect opens the socket, starts the reader and waits up
 * to 10 seconds for a message with field 40. If that times out or the reader fails first, connect
 * closes the socket and throws. The key, text and launch methods all write through one
 * synchronized send. After startup, a reader error goes to onLost unless close was called.
 */
package az.aliptv.pult

import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLSocket

/**
 * Realtime kontrol kanalı, port 6466.
 * Handshake + ping/pong + tuş/text/launch.
 */
class AtvRemote private constructor(
    private val sock: SSLSocket,
    private val onStarted: (Boolean) -> Unit,
    private val onLost: (Throwable) -> Unit,
) {
    /**
     * Set by close or when the reader ends; it stops the read loop and turns send into a no-op.
     */
    @Volatile private var closed = false
    @Volatile var model: String = ""; private set
    @Volatile var vendor: String = ""; private set
    /**
     * Copied from incoming messages 20 and 22 and echoed back by text, so text sent before they
     * arrive uses 0.
     */
    @Volatile private var imeCounter = 0
    @Volatile private var imeField = 0
    @Volatile private var features = OUR

    private val started = CompletableFuture<Boolean>()

    private fun startReader() {
        Thread({
            try {
                val inp = sock.inputStream
                // Because connect sets a 20-second read timeout, a device silent for that long
                // ends this loop with an exception.
                while (!closed) handle(parsePb(readFrame(inp)))
            } catch (e: Throwable) {
                // Before startup the error goes through the future so connect sees it; afterwards
                // onLost fires only if close was not called.
                if (!started.isDone) started.completeExceptionally(e)
                else if (!closed) onLost(e)
            } finally {
                closed = true
                runCatching { sock.close() }
            }
        }, "atv-remote").apply { isDaemon = true; start() }
    }

    /**
     * Synchronized so reader replies and caller frames never interleave on the stream.
     */
    @Synchronized
    private fun send(b: ByteArray) {
        if (!closed) writeFrame(sock.outputStream, b)
    }

    /** Cihazdan gələn mesajlara cavab verir və vəziyyəti yadda saxlayır. */
    private fun handle(m: List<PbField>) {
        m.sub(1)?.let { cfg ->
            cfg.sub(2)?.let {
                model = it.str(1)
                vendor = it.str(2)
            }
            // Keeps only the bits both sides share: offer 1023 gives 1023 and 615 = 615, while
            // offer 8 gives 0 and falls back to OUR.
            features = ((cfg.int(1) and OUR.toLong()).toInt()).takeIf { it != 0 } ?: OUR
            send(pb {
                msg(1, pb {
                    int(1, features)
                    msg(2, pb { int(3, 1); str(4, "1"); str(5, "atvremote"); str(6, "1.0.0") })
                })
            }.build())
        }
        if (m.sub(2) != null) send(pb { msg(2, pb { int(1, features) }) }.build())
        m.sub(8)?.let { ping -> send(pb { msg(9, pb { int(1, ping.int(1)) }) }.build()) }
        m.sub(20)?.let { ime ->
            ime.sub(1)?.let { imeCounter = it.int(1).toInt() }
            ime.sub(2)?.let { imeField = it.int(1).toInt() }
        }
        m.sub(22)?.let { it.sub(2)?.let { imeField = it.int(1).toInt() } }
        m.sub(40)?.let { st ->
            val app = st.int(1) != 0L
            // Only the first field-40 message completes the future and releases connect; onStarted
            // runs on every one.
            if (!started.isDone) started.complete(true)
            onStarted(app)
        }
    }

    /**
     * direction defaults to 3; longKey sends 1 and then 2 instead.
     */
    fun key(code: Int, direction: Int = 3) =
        send(pb { msg(10, pb { int(1, code); int(2, direction) }) }.build())

    fun longKey(code: Int) { key(code, 1); key(code, 2) }

    /** IME daxiluna tekst yaz. */
    fun text(t: String) {
        if (t.isEmpty()) return
        // Length in UTF-16 chars, used for both numbers in the inner message.
        val n = t.length
        send(pb {
            msg(21, pb {
                int(1, imeCounter)
                int(2, imeField)
                msg(3, pb { int(1, 1); msg(2, pb { int(1, n); int(2, n); str(3, t) }) })
            })
        }.build())
    }

    /** Link/paketadi aç. */
    fun launch(link: String) = send(pb { msg(90, pb { str(1, link) }) }.build())

    /**
     * Sets closed before closing the socket, so the reader's resulting exception is not reported
     * to onLost.
     */
    fun close() { closed = true; runCatching { sock.close() } }

    companion object {
        private const val OUR = 615

        /** Şəbəkə xətaları olduğu kimi atılır, digər IO xətaları NotPairedException olur. */
        fun connect(host: String, id: AtvIdentity,
                    onStarted: (Boolean) -> Unit, onLost: (Throwable) -> Unit): AtvRemote {
            // Subclass catches must precede IOException, otherwise network errors would be wrapped
            // as NotPairedException.
            val sock = try { AtvCrypto.open(host, ATV_REMOTE_PORT, id) } catch (e: ConnectException) { throw e }
                       catch (e: SocketTimeoutException) { throw e }
                       catch (e: NoRouteToHostException) { throw e }
                       catch (e: UnknownHostException) { throw e }
                       catch (e: IOException) { throw NotPairedException() }
            sock.soTimeout = 20_000
            val r = AtvRemote(sock, onStarted, onLost)
            r.startReader()
            try { r.started.get(10, TimeUnit.SECONDS); return r }
            catch (e: TimeoutException) { r.close(); throw IOException("Cihaz cavab vermir") }
            catch (e: ExecutionException) { r.close(); throw NotPairedException() }
        }
    }
}
