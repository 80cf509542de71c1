/*
 * An IOException subtype that only hands its message to the superclass.
 */
package jp.pridanex.emulator;

import java.io.IOException;

final class UiErrors$NativeIo extends IOException {
    public UiErrors$NativeIo(String message) {
        super(message);
    }
}
