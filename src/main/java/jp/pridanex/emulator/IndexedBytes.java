/*
 * Pairs an int type with a byte array, which is stored without copying.
 */
package jp.pridanex.emulator;

public final class IndexedBytes {
    public final int type;
    public final byte[] data;

    public IndexedBytes(int _type, byte[] _value) {
        type = _type;
        data = _value;
    }

}
