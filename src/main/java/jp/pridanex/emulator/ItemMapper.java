/*
 * Small mapping functions handed to collection helpers. Kind 2 turns a byte into two lowercase hex
 * digits, so joining a digest gives its hex string.
 */
package jp.pridanex.emulator;

import java.util.Locale;

public final class ItemMapper implements V1.c_2 {
    public final int kind;

    public ItemMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object g(Object item) {
        switch (kind) {
            case 2:
                return String.format(Locale.ROOT, "%02x", ((Byte) item) & 0xFF);
            default:
                throw new IllegalStateException("Unknown mapper " + kind);
        }
    }
}
