/*
 * Mutable holder for a serializable value with its size and creation time.
 */
package jp.pridanex.emulator;

import java.io.Serializable;

public final class CacheLease {
    public long size;
    public long createdAt;
    public Serializable value;
}
