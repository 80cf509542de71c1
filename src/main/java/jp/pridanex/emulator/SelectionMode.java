/*
 * Scope of editor actions: only the selected controls, or all controls.
 */
package jp.pridanex.emulator;

public enum SelectionMode {
    Selection,
    AllControls;

    SelectionMode() { }
}
