package az.aliptv.pult

import java.io.File
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.Socket
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.X509Certificate
import java.util.Date
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

/** Android TV protokolu üçün TLS: tətbiqin öz sertifikatı və TV-yə soketlər. */
object AtvCrypto {
    private val pass = "pult".toCharArray()

    /**
     * The key and the self-signed certificate are made once and kept in dir/atv.p12: the TV
     * remembers the certificate it paired with, so every later call returns the same one.
     */
    @Synchronized
    fun identity(dir: File): AtvIdentity {
        val f = File(dir, "atv.p12")
        val ks = KeyStore.getInstance("PKCS12")
        if (f.exists()) f.inputStream().use { ks.load(it, pass) } else {
            val kp = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
            val name = X500Name("CN=atvremote, O=Pult")
            val now = System.currentTimeMillis()
            val holder = JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), Date(now - 86_400_000L),
                Date(now + 20 * 365 * 86_400_000L), name, kp.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(kp.private))
            val cert = JcaX509CertificateConverter().getCertificate(holder)
            ks.load(null, null); ks.setKeyEntry("atv", kp.private, pass, arrayOf(cert))
            dir.mkdirs(); f.outputStream().use { ks.store(it, pass) }
        }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, arrayOf(AnyCert), null) }
        return AtvIdentity(ssl, ks.getCertificate("atv") as X509Certificate)
    }

    /** TLS socket to host:port; connect errors (refused, unreachable, unknown host) are thrown as they are. */
    fun open(host: String, port: Int, id: AtvIdentity): SSLSocket {
        val raw = Socket().apply { connect(InetSocketAddress(host, port), 5000) }
        return (id.ssl.socketFactory.createSocket(raw, host, port, true) as SSLSocket).apply { startHandshake() }
    }

    // The TV's certificate is self-signed; the pairing hash is what checks it.
    private object AnyCert : X509TrustManager {
        override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }
}
