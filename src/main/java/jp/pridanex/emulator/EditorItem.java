/*
 * The rows of the touch layout editor's side list (ControlRowContent), in display order: three
 * section headers, the selected control, the editing scope, the snap toggle, the selection count,
 * scale, opacity, padding and spacing values, the two action rows, the mirror toggle and reset.
 * ControlRowContent and RowClickAction switch on the ordinal.
 */
package jp.pridanex.emulator;

public enum EditorItem {
    LAYOUT_HEADER,
    PADDING_HEADER,
    SPACING_HEADER,
    SELECTED_CONTROL,
    SCOPE,
    PRIMARY_TOGGLE,
    COUNT,
    SCALE,
    OPACITY,
    PADDING,
    SPACING,
    PRIMARY_ACTION,
    SECONDARY_ACTION,
    SECONDARY_TOGGLE,
    RESET;

    /** The entries as the read-only list (P1.a_2) that the editor screen hands around. */
    public static final P1.a_2 entries = new Entries();

    static final class Entries extends java.util.AbstractList implements P1.a_2 {
        @Override
        public Object get(int index) {
            return values()[index];
        }

        @Override
        public int size() {
            return values().length;
        }
    }
}
