/*
 * Bundles a client UUID, an X.509 certificate, two digest byte arrays named as SHA-256 values, an
 * SSLContext and a signing alias into one immutable record. Its equals, hashCode and toString
 * cover all six fields in the same order.
 */
package app.remote.tls;

import internals.Intrinsics;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public final class RemoteDeviceIdentity {

    public final UUID clientId;
    public final X509Certificate certificate;
    /**
     * Both digest arrays are stored as passed, without copying or length checks.
     */
    public final byte[] certificateSha256;
    public final byte[] transportCertificateSha256;
    public final SSLContext sslContext;

    public final String signingAlias;

    public RemoteDeviceIdentity(UUID clientId, X509Certificate certificate, byte[] certificateSha256, byte[] transportCertificateSha256, SSLContext sslContext, String signingAlias) {
        // signingAlias is the one argument checked for null; the other five are accepted as given.
        Intrinsics.checkNotNullParameter(signingAlias, "signingAlias");
        this.clientId = clientId;
        this.certificate = certificate;
        this.certificateSha256 = certificateSha256;
        this.transportCertificateSha256 = transportCertificateSha256;
        this.sslContext = sslContext;
        this.signingAlias = signingAlias;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteDeviceIdentity)) {
            return false;
        } else {
            RemoteDeviceIdentity identity = (RemoteDeviceIdentity)other;
            if (!Intrinsics.areEqual(this.clientId, identity.clientId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.certificate, identity.certificate)) {
                return false;
            } else if (!Intrinsics.areEqual(this.certificateSha256, identity.certificateSha256)) {
                return false;
            } else if (!Intrinsics.areEqual(this.transportCertificateSha256, identity.transportCertificateSha256)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sslContext, identity.sslContext)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.signingAlias, identity.signingAlias);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on clientId, certificate, sslContext and signingAlias directly, so each
        // must be non-null for hashing; the two digest arrays go through Arrays.hashCode, which
        // yields 0 for a null array.
        int hash = this.clientId.hashCode() * 31;
        hash = (this.certificate.hashCode() + hash) * 31;
        hash = (Arrays.hashCode(this.certificateSha256) + hash) * 31;
        hash = (Arrays.hashCode(this.transportCertificateSha256) + hash) * 31;
        hash = (this.sslContext.hashCode() + hash) * 31;
        return this.signingAlias.hashCode() + hash;
    }

    @Override
    public final String toString() {
        // Digest arrays print as signed decimal lists and the certificate through its own toString
        // text.
        return "RemoteDeviceIdentity(clientId=" + this.clientId + ", certificate=" + this.certificate + ", certificateSha256=" + Arrays.toString(this.certificateSha256) + ", transportCertificateSha256=" + Arrays.toString(this.transportCertificateSha256) + ", sslContext=" + this.sslContext + ", signingAlias=" + this.signingAlias + ')';
    }
}
