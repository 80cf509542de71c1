/*
 * A settable on/off value behind a settings switch: CheckedChangeListener mode 0 writes the
 * switch's new state through setChecked before it refreshes the remote controllers screen.
 */
package jp.pridanex.emulator;

public interface ControllerFileCallback {
    void setChecked(Boolean value);
}
