/*
 * What a touch control is: a button (with a button mask), the left (move) or right (look) stick,
 * the left or right trigger, or the pause button. tomlName is the name used in layout TOML files.
 * The declaration order is relied on by the writers that switch on ordinal.
 */
package jp.pridanex.emulator;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum ButtonKind {
    Button("button"),
    LeftStick("left_stick"),
    RightStick("right_stick"),
    LeftTrigger("left_trigger"),
    RightTrigger("right_trigger"),
    Pause("pause");

    public static final List entries = Collections.unmodifiableList(Arrays.asList(values()));

    private final String tomlName;

    ButtonKind(String tomlName) {
        this.tomlName = tomlName;
    }

    public final String tomlName() {
        return tomlName;
    }
}
