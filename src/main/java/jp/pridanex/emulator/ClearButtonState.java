/*
 * State that SettingsTransfer.addClearButton keeps in a search field's clear_button_state tag. The
 * screen sets onClear to the supplier of the names the field searches (for example the setting
 * keys of GameSettingsActivity); until it is set the clear button has nothing to offer.
 */
package jp.pridanex.emulator;

import java.util.function.Supplier;

public final class ClearButtonState {
    public Supplier onClear;
}
