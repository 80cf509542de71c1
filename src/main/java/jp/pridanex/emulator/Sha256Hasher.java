/*
 * Holds a SHA-256 MessageDigest, created eagerly, with a strict flag and running fields for the
 * hex result, byte count, buffer offset and checksum, which are updated elsewhere.
 */
package jp.pridanex.emulator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Hasher {
    public final MessageDigest digest;
    public final boolean strict;
    public String digestHex;
    public long byteCount;
    public int bufferOffset;
    public long checksum;

    public Sha256Hasher(boolean strict) {
        this.strict = strict;
        try {
            this.digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256, so this only turns the checked exception
            // into an error.
            throw new AssertionError(ex);
        }
    }
}
