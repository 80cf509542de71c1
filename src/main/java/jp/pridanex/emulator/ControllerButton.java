/*
 * Names four controller buttons as enum constants: Primary, Back, X and Y.
 */
package jp.pridanex.emulator;

public enum ControllerButton {
    Primary,
    Back,
    X,
    Y
}
