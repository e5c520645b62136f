/*
 * Runs the pairing exchange with a device over a TLS socket that open() creates with the caller's
 * identity. Callers go through open(), then begin(), then finish() with the code shown on the TV,
 * then close(). Every request is wrapped by outer() and framed by send(), and every reply is read
 * and checked by expect(). finish() works out a secret from both certificates' RSA keys and the
 * code, checks it locally, and then sends it.
 */
package az.aliptv.pult

import java.io.IOException
import java.security.MessageDigest
import java.security.interfaces.RSAPublicKey
import javax.net.ssl.SSLSocket

/** Cihazla cütləşmə: begin() başladır, finish() TV ekranındakı kodla bitirir. */
class AtvPairing private constructor(private val sock: SSLSocket, private val id: AtvIdentity) {

    private fun outer(block: Pb.() -> Unit): ByteArray = pb {
        int(1, 2)
        int(2, 200)        // status OK
        block()
    }.build()

    private fun send(b: ByteArray) = writeFrame(sock.outputStream, b)

    /**
     * Reads one frame and throws unless field 2 equals 200 and the given field is present; the
     * rest of the reply is discarded.
     */
    private fun expect(field: Int) {
        val r = parsePb(readFrame(sock.inputStream))
        if (r.int(2) != 200L) throw IOException("Cihaz cütləşməni rədd etdi (status ${r.int(2)})")
        if (!r.has(field)) throw IOException("Gözlənilməz cavab")
    }

    fun begin(clientName: String) {
        send(outer { msg(10, pb { str(1, "atvremote"); str(2, clientName) }) }); expect(11)
        send(outer { msg(20, pb { msg(1, pb { int(1, 3); int(2, 6) }); int(3, 1) }) }); expect(20)
        send(outer { msg(30, pb { msg(1, pb { int(1, 3); int(2, 6) }); int(2, 1) }) }); expect(31)
    }

    fun finish(codeRaw: String) {
        val code = codeRaw.trim().uppercase()
        if (code.length != 6 || !code.all { it in '0'..'9' || it in 'A'..'F' })
            throw BadCodeException("Kod 6 simvol olmalıdır (0-9, A-F).")
        val cPub = id.cert.publicKey as RSAPublicKey
        val sPub = sock.session.peerCertificates[0].publicKey as RSAPublicKey
        val md = MessageDigest.getInstance("SHA-256")
        md.update(cPub.modulus.unsignedBytes()); md.update(cPub.publicExponent.unsignedBytes())
        md.update(sPub.modulus.unsignedBytes()); md.update(sPub.publicExponent.unsignedBytes())
        // For code "A1B2C3", the nonce is the bytes 0xB2 and 0xC3, and "A1" is kept for the check
        // below.
        val nonce = code.substring(2).chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        md.update(nonce)
        val secret = md.digest()
        // The first digest byte must equal the first two hex characters (0xA1 = 161), so a
        // mistyped code fails here before anything is sent.
        if ((secret[0].toInt() and 0xFF) != code.substring(0, 2).toInt(16))
            throw BadCodeException("Kod səhvdir. TV ekranındakı kodu yenidən yoxlayın.")
        send(outer { msg(40, pb { bytes(1, secret) }) })
        expect(41)
    }

    fun close() {
        // Errors from closing are swallowed, so close() never throws.
        runCatching { sock.close() }
    }

    companion object {
        /**
         * The 20-second read timeout makes a reply that never comes end in an exception instead of
         * blocking forever.
         */
        fun open(host: String, id: AtvIdentity): AtvPairing =
            AtvPairing(AtvCrypto.open(host, ATV_PAIR_PORT, id), id).apply { sock.soTimeout = 20000 }
    }
}
