/*
 * Thrown when a touch layout (TOML or stored text) cannot be read back: reason tells whether it was
 * too large, badly formed, of an unsupported version, or held values out of range.
 */
package jp.pridanex.emulator;

public final class LayoutException extends IllegalArgumentException {
    public final FieldKind reason;

    public LayoutException(FieldKind reason) {
        super("Invalid touch layout: " + reason);
        this.reason = reason;
    }
}
