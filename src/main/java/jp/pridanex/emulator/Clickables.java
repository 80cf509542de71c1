/*
 * Modifier.clickable as the composed settings content calls it (SettingsContentLambda): the
 * modifier handles clicks with onClick, enabled, with no label or role (the defaults mask).
 */
package jp.pridanex.emulator;

import functions.Producer;

import ui.UiModifier;

public final class Clickables {

    private Clickables() {
    }

    public static UiModifier clickable(UiModifier modifier, String onClickLabel, Object role, Producer onClick, int defaults) {
        return androidx.compose.foundation.a_2.c(modifier, null, null, true, onClick::invoke);
    }
}
