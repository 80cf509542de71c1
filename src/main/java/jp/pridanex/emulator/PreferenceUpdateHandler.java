/*
 * One Function1 class serves several ControlsActivity callbacks, and kind chooses the behaviour in
 * invoke. Most kinds clamp an integer and store it under a fixed key in the activity's preferences
 * settings. The others save a chosen layout, replace the preferences, show a toast or build a
 * formatted label. Kinds that store settings need activity.preferences to be set already, or they
 * throw Kotlin's uninitialized-property exception.
 */
package jp.pridanex.emulator;

import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class PreferenceUpdateHandler implements V1.c_2 {
    public final int kind;
    public final ControlsActivity activity;

    public PreferenceUpdateHandler(final ControlsActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object g(final Object o) {
        try {
            return update(o);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object update(final Object o) throws org.json.JSONException {
        switch (this.kind) {
            // Every kind not listed, including values above 8, stores the layout for the slot
            // being edited. handleBack runs only when reloadPreferences returns true.
            default: {
                final TouchLayout profileEntry = (TouchLayout) o;
                Intrinsics.checkNotNullParameter(profileEntry, "layout");
                final ControlsSettings preferences = this.activity.preferences;
                if (preferences != null) {
                    preferences.setLayout(this.activity.editingSlot, profileEntry);
                    if (this.activity.reloadPreferences()) {
                        this.activity.handleBack();
                    }
                    return Unit.INSTANCE;
                }
                // This call always throws, so throw null is never reached.
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            case 8: {
                // The argument is unboxed from an Integer, so null fails here. Strength is clamped
                // to 0..100, so 130 is stored as 100 and -5 as 0.
                final int intValue = (int) o;
                final ControlsSettings preferences2 = this.activity.preferences;
                if (preferences2 != null) {
                    preferences2.settings.put("deviceStrength", RangesKt.coerceIn(intValue, 0, 100));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            case 7: {
                // Uses the same 0..100 clamp as kind 8, under a separate key.
                final int intValue2 = (int) o;
                final ControlsSettings preferences3 = this.activity.preferences;
                if (preferences3 != null) {
                    preferences3.settings.put("controllerStrength", RangesKt.coerceIn(intValue2, 0, 100));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            case 6: {
                // The Unit argument is only null-checked; the toast text comes from a fixed string
                // resource.
                Intrinsics.checkNotNullParameter((Unit) o, "it");
                Toast.makeText(this.activity, 2131558767, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            }
            case 5: {
                // Returns the formatted string instead of Unit. Unlike kind 4, the value is not
                // null-checked before formatting.
                final Integer value = (Integer) o;
                final String string = this.activity.getString(2131559877, value);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                return string;
            }
            case 4: {
                final String s = (String) o;
                Intrinsics.checkNotNullParameter(s, "it");
                final String string3 = this.activity.getString(2131559876, s);
                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                return string3;
            }
            case 3: {
                // The whole preferences object is replaced before the main menu is rebuilt, so
                // later kinds read the new one.
                final ControlsSettings preferences4 = (ControlsSettings) o;
                Intrinsics.checkNotNullParameter(preferences4, "updated");
                this.activity.preferences = preferences4;
                this.activity.showMainMenu();
                Toast.makeText(this.activity, 2131558769, Toast.LENGTH_LONG).show();
                return Unit.INSTANCE;
            }
            case 2: {
                final int intValue3 = (int) o;
                final ControlsSettings preferences5 = this.activity.preferences;
                if (preferences5 != null) {
                    // Look sensitivity is clamped to 20..300, so 10 is stored as 20 and 400 as
                    // 300.
                    preferences5.settings.put("nativeLookSensitivity", RangesKt.coerceIn(intValue3, 20, 300));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            case 1: {
                final int intValue4 = (int) o;
                final ControlsSettings preferences6 = this.activity.preferences;
                if (preferences6 != null) {
                    // Scale is clamped to 60..150, so 200 is stored as 150 and 50 as 60.
                    preferences6.settings.put("scale", RangesKt.coerceIn(intValue4, 60, 150));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
            case 0: {
                final int intValue5 = (int) o;
                final ControlsSettings preferences7 = this.activity.preferences;
                if (preferences7 != null) {
                    // Opacity is clamped to 10..100, so 0 is stored as 10.
                    preferences7.settings.put("opacity", RangesKt.coerceIn(intValue5, 10, 100));
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("preferences");
                throw null;
            }
        }
    }
}
