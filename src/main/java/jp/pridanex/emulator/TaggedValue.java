/*
 * Immutable holder of a handle, a count and a payload that is either a String or a
 * MetadataController, depending on which constructor is used.
 */
package jp.pridanex.emulator;

public final class TaggedValue {
    public final long handle;
    public final int count;
    public final Object payload;

    public TaggedValue(long handle, int count, String payload) {
        this.payload = payload;
        this.handle = handle;
        this.count = count;
    }

    public TaggedValue(MetadataController payload, int count, long handle) {
        this.payload = payload;
        this.count = count;
        this.handle = handle;
    }
}
