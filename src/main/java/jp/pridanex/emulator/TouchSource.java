/*
 * What a touch pointer of the gamepad overlay drives: a control under the finger, a free stick
 * that moves from where the finger went down, or free look from the finger's velocity. The
 * ordinal picks how the overlay turns the pointer into axes.
 */
package jp.pridanex.emulator;

public enum TouchSource {
    Control,
    NativeMove,
    NativeLook
}
