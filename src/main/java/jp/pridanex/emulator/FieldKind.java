/*
 * Four kinds of field: size, format, unsupported and values.
 */
package jp.pridanex.emulator;

public enum FieldKind {
    SIZE,
    FORMAT,
    UNSUPPORTED,
    VALUES
}
