/*
 * Provides one shared X509TrustManager instance whose client and server checks have empty bodies,
 * so they never throw CertificateException, and whose accepted-issuer list is empty.
 */
package app.remote.tls;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate chain without checking it.
 */
public final class TrustAllCertificates implements X509TrustManager {

    public static final TrustAllCertificates instance = new TrustAllCertificates();

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // A new zero-length array is returned on each call, never null.
        return new X509Certificate[0];
    }

}
