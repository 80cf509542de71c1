/*
 * Holds a version range, a client UUID, two certificate digests, a nonce, a display name, the
 * certificate in DER form and a signature. The constructor stores every value as given, with no
 * null, length or range checks. equals compares the nine fields in declaration order and hashCode
 * folds them in that same order.
 */
package app.remote.tls;

import runtime.StringUtils;

import internals.Intrinsics;

import hashing.HashCombiner;

import java.util.Arrays;
import java.util.UUID;

public final class RemoteHello {

    /**
     * minimumVersion is not checked against maximumVersion, so an inverted range such as 3 to 1 is
     * stored unchanged.
     */
    public final int minimumVersion;
    public final int maximumVersion;
    public final UUID clientId;
    public final byte[] certificateSha256;
    public final byte[] transportCertificateSha256;
    /**
     * All byte arrays are kept by reference; changing one after construction changes this object's
     * hash and how it prints.
     */
    public final byte[] nonce;
    public final String displayName;
    public final byte[] certificateDer;
    public final byte[] signature;

    public RemoteHello(int minimumVersion, int maximumVersion, UUID clientId, byte[] certificateSha256, byte[] transportCertificateSha256, byte[] nonce, String displayName, byte[] certificateDer, byte[] signature) {
        this.minimumVersion = minimumVersion;
        this.maximumVersion = maximumVersion;
        this.clientId = clientId;
        this.certificateSha256 = certificateSha256;
        this.transportCertificateSha256 = transportCertificateSha256;
        this.nonce = nonce;
        this.displayName = displayName;
        this.certificateDer = certificateDer;
        this.signature = signature;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof RemoteHello)) {
            return false;
        } else {
            RemoteHello hello = (RemoteHello)other;
            if (this.minimumVersion != hello.minimumVersion) {
                return false;
            } else if (this.maximumVersion != hello.maximumVersion) {
                return false;
            } else if (!Intrinsics.areEqual(this.clientId, hello.clientId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.certificateSha256, hello.certificateSha256)) {
                return false;
            } else if (!Intrinsics.areEqual(this.transportCertificateSha256, hello.transportCertificateSha256)) {
                return false;
            } else if (!Intrinsics.areEqual(this.nonce, hello.nonce)) {
                return false;
            } else if (!Intrinsics.areEqual(this.displayName, hello.displayName)) {
                return false;
            } else if (!Intrinsics.areEqual(this.certificateDer, hello.certificateDer)) {
                return false;
            } else if (!Intrinsics.areEqual(this.signature, hello.signature)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public final int hashCode() {
        // The versions enter first via Integer.hashCode and the combiner; clientId.hashCode is
        // called directly, so a null clientId makes hashing throw, while a null array adds 0
        // through Arrays.hashCode.
        int hash = Integer.hashCode(this.minimumVersion) * 31;
        hash = HashCombiner.combineInt(this.maximumVersion, hash, 31);
        hash = (this.clientId.hashCode() + hash) * 31;
        hash = (Arrays.hashCode(this.certificateSha256) + hash) * 31;
        hash = (Arrays.hashCode(this.transportCertificateSha256) + hash) * 31;
        // Adds the nonce content hash, multiplies by 31, then hands the result and displayName to
        // combineString.
        hash = HashCombiner.combineString((Arrays.hashCode(this.nonce) + hash) * 31, 31, this.displayName);
        hash = (Arrays.hashCode(this.certificateDer) + hash) * 31;
        // The signature hash is added last, with no trailing multiply by 31.
        return Arrays.hashCode(this.signature) + hash;
    }

    @Override
    public final String toString() {
        // Each array is rendered once as a signed decimal list, and a null array renders as null.
        String certificateText = Arrays.toString(this.certificateSha256);
        String transportText = Arrays.toString(this.transportCertificateSha256);
        String nonceText = Arrays.toString(this.nonce);
        String derText = Arrays.toString(this.certificateDer);
        String signatureText = Arrays.toString(this.signature);
        StringBuilder builder = (new StringBuilder("RemoteHello(minimumVersion=")).append(this.minimumVersion).append(", maximumVersion=").append(this.maximumVersion).append(", clientId=").append(this.clientId).append(", certificateSha256=").append(certificateText).append(", transportCertificateSha256=").append(transportText).append(", nonce=").append(nonceText).append(", displayName=").append(this.displayName).append(", certificateDer=").append(derText).append(", signature=");
        // finishString receives the builder, the signature text and the closing parenthesis to
        // complete the string.
        return StringUtils.finishString(builder, signatureText, ")");
    }
}
