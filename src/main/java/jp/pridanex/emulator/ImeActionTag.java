/*
 * State that SettingsTransfer.attachImeAction keeps in a text field's tag (id 2131165320) for the
 * keyboard's action key. The screen sets onAction to the supplier of the names the field searches
 * (SettingsNavigator: the loaded setting keys).
 */
package jp.pridanex.emulator;

import java.util.function.Supplier;

public final class ImeActionTag {
    public Supplier onAction;
}
