/*
 * The focus stops of the touch layout editor's screen (ArchiveUtils.ControllerBar), in order: the
 * fine-tune screen's three property tabs (Position, Scale, Opacity; not list rows), then the rows of
 * its side list (ControlRowContent): the selected control, the editing scope, the snap toggle, the selection count,
 * scale, opacity, padding and spacing values, the two action rows, the multi-select toggle and reset.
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
