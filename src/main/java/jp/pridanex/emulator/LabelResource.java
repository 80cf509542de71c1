/*
 * The pages of a touch control's property dialog, in order: label and shape, action, capture and
 * held speeds, analog tuning, secondary behaviour, appearance. ControlSettings.buildSettingItems
 * builds a page's rows from its ordinal; labelRes names the page.
 */
package jp.pridanex.emulator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum LabelResource {
    General(R.string.control_prop_label),
    Action(R.string.control_prop_action),
    Behavior(R.string.control_prop_relative_look),
    Tuning(R.string.control_prop_deadzone),
    Secondary(R.string.control_prop_secondary_trigger),
    Appearance(R.string.control_prop_opacity);

    public static final List entries = Collections.unmodifiableList(Arrays.asList(values()));

    public final int labelRes;

    LabelResource(int labelRes) {
        this.labelRes = labelRes;
    }
}
