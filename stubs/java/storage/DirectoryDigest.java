/* Stands in for a renamed kotlin.Pair of a directory's total byte count and its hex digest. */
package storage;

public final class DirectoryDigest {
    public final long totalBytes;
    public final String hex;

    public DirectoryDigest(long totalBytes, String hex) {
        this.totalBytes = totalBytes;
        this.hex = hex;
    }

    @Override
    public String toString() {
        return "(" + totalBytes + ", " + hex + ")";
    }
}
