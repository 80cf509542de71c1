package app.remote.tls;

import internals.Intrinsics;

public final class ByteArrayComparator {

    public static final ByteArrayComparator instance = new ByteArrayComparator();

    // Compares bytes as unsigned values; on a common prefix the shorter array comes first.
    public static final int compareBytes(ByteArrayComparator comparator, byte[] a, byte[] b) {
        int limit = Math.min(a.length, b.length);

        for(int index = 0; index < limit; ++index) {
            int cmp = Intrinsics.compare(a[index] & 255, b[index] & 255);
            if (cmp != 0) {
                return cmp;
            }
        }

        return Intrinsics.compare(a.length, b.length);
    }

}
