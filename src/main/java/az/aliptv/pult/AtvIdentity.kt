package az.aliptv.pult

import java.security.cert.X509Certificate

import javax.net.ssl.SSLContext

// Client TLS context together with the certificate it presents.
class AtvIdentity(val ssl: SSLContext, val cert: X509Certificate)
