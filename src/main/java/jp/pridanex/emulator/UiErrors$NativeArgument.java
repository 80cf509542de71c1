/*
 * An IllegalArgumentException subtype that only hands its message to the superclass.
 */
package jp.pridanex.emulator;

final class UiErrors$NativeArgument extends IllegalArgumentException {
    public UiErrors$NativeArgument(String message) {
        super(message);
    }
}
