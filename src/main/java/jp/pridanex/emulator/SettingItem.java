/*
 * One entry of a settings list, in one of two forms. A settings-browser item (SettingsNavigator)
 * has a key, title and summary strings, an icon name, a kind that decides what opening it does,
 * and a restart flag. A touch-control property row (ControlSettings.buildSettingItems) has a key,
 * a label, a value type, the current value as text, the choices of a choice row and the range and
 * step of a number row.
 */
package jp.pridanex.emulator;

import java.util.Collections;
import java.util.List;

public final class SettingItem {
    public final String key;

    // Settings-browser item.
    public final int titleRes;
    public final int summaryRes;
    /** 1 for a section to navigate into; other kinds go through ChoiceMapper.ordinal in openItem. */
    public final int kind;
    public final String icon;
    /** Opens even after a failed load in per-game mode, and notes that it applies after a restart. */
    public final boolean restart;

    // Touch-control property row.
    public final String label;
    public final SettingValueType type;
    public final String value;
    public final List options;
    public final float minValue;
    public final float maxValue;
    public final float step;

    public SettingItem(int titleRes, int summaryRes, int kind, String key, String icon, boolean restart) {
        this.key = key;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
        this.kind = kind;
        this.icon = icon;
        this.restart = restart;
        this.label = null;
        this.type = null;
        this.value = null;
        this.options = Collections.emptyList();
        this.minValue = 0.0f;
        this.maxValue = 0.0f;
        this.step = 0.0f;
    }

    /**
     * defaults is a bit set of the arguments left at their defaults: 16 options (empty), 32 min
     * (0), 64 max (1), 128 step (0.05).
     */
    public SettingItem(String key, String label, SettingValueType type, String value, List options, float min, float max, float step, int defaults) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.value = value;
        this.options = (defaults & 16) != 0 || options == null ? Collections.emptyList() : options;
        this.minValue = (defaults & 32) != 0 ? 0.0f : min;
        this.maxValue = (defaults & 64) != 0 ? 1.0f : max;
        this.step = (defaults & 128) != 0 ? 0.05f : step;
        this.titleRes = 0;
        this.summaryRes = 0;
        this.kind = 0;
        this.icon = null;
        this.restart = false;
    }
}
