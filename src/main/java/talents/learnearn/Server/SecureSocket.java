/*
 * Builds one SSLSocketFactory on first use and caches it in a static field for the life of the
 * process. The certificate is read as a raw resource through the application instance, so
 * LearnEarn.onCreate must have run first. Any failure is rethrown as a RuntimeException and leaves
 * the cache null, so the next call tries again.
 */
package talents.learnearn.Server;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import talents.learnearn.LearnEarn;
import talents.learnearn.R;

/**
 * The socket factory for every request to our server: it trusts only the server certificate that
 * ships with the app (res/raw/pinned_server.crt).
 */
public class SecureSocket {

    private static SSLSocketFactory sslSocketFactory;

    /**
     * synchronized so that two first callers cannot both build the factory.
     */
    public static synchronized SSLSocketFactory pinnedSSLSocketFactory() {
        if (sslSocketFactory == null) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                Certificate certificate;
                InputStream inputStream = LearnEarn.getInstance().getResources().openRawResource(R.raw.pinned_server);
                try {
                    certificate = certificateFactory.generateCertificate(inputStream);
                } finally {
                    // Runs even when parsing fails, so the resource stream is always closed.
                    inputStream.close();
                }
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, which must exist before an entry can
                // be set.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("server", certificate);
                // Built from this store alone, so only the one certificate above is trusted; the
                // system's default authorities are not added.
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // With null key managers no client certificate is offered; the null random source
                // leaves the default in place.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException("Cannot load the pinned server certificate", e);
            }
        }
        return sslSocketFactory;
    }
}
