/*
 * Three trigger modes, LOW, HIGH and BOTH, with ordinals 0, 1 and 2.
 */
package jp.pridanex.emulator;

public enum EdgeTrigger {
    LOW,
    HIGH,
    BOTH
}
