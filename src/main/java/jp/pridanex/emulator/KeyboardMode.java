/*
 * Key set shown by the game keyboard: letters, symbols or accented letters. The ordinal picks the
 * key rows and the mode label.
 */
package jp.pridanex.emulator;

public enum KeyboardMode {
    Letters,
    Symbols,
    Accents
}
