/*
 * Abstract controller inputs: four directions, Primary, Back, X and Y.
 */
package jp.pridanex.emulator;

public enum ControlInput {
    Up,
    Down,
    Left,
    Right,
    Primary,
    Back,
    X,
    Y;
}
