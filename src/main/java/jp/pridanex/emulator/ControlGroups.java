/*
 * Works out which touch controls move together when one is dragged. A control counts as a face
 * button or D-pad control when either its button mask or its lower-cased id belongs to that group.
 * getRelatedControlsForAll runs the single-control lookup for each selected id and joins the
 * results.
 */
package jp.pridanex.emulator;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Finds the controls that must be grouped together for a drag operation. */
public abstract class ControlGroups {

    /** The button masks of the A, B, X and Y face buttons; their controls are moved together. */
    public static final Set<Integer> highBitMasks = J1.m_2.j0(new Integer[]{4096, 8192, 16384, 32768});

    /** The ids of the face-button controls, used when a control carries no face-button mask. */
    public static final Set<String> letterButtonNames = J1.m_2.j0(new String[]{"a", "b", "x", "y"});

    /** The button masks of the D-pad directions; their controls are moved together. */
    public static final Set<Integer> lowBitMasks = J1.m_2.j0(new Integer[]{1, 2, 4, 8});

    /** Built-in control ids for the D-pad; custom layouts may not carry button masks. */
    public static final Set<String> dpadNames = J1.m_2.j0(new String[]{"du", "dd", "dl", "dr", "dpad_up", "dpad_down",
            "dpad_left", "dpad_right"});

    /**
     * Returns the ids of the controls that move with [controlId]: a face button drags every face
     * button, a D-pad control drags every D-pad control, and any other control drags only itself.
     * Returns an empty set when the layout has no control with that id.
     */
    public static Set<String> getRelatedControls(TouchLayout layout, String controlId) {
        W1.j_2.e(layout, "layout");
        W1.j_2.e(controlId, "controlId");
        Iterable<TouchControl> controls = layout.controls;
        TouchControl control = null;
        // The first control whose id matches is used; this comparison is exact, while the group
        // tests below lower-case ids with Locale.ROOT.
        for (TouchControl it : controls) {
            if (W1.j_2.a(it.id, controlId)) {
                control = it;
                break;
            }
        }
        if (control == null) return J1.z_2.d;
        int buttonMask = control.buttonMask;
        // The mask test and the id test are alternatives: a control with id "A" and mask 0 still
        // joins the face group, and so does one with id "jump" and mask 4096.
        if (!highBitMasks.contains(buttonMask)) { // Default-layout letter controls have no mask; remain compatible by id.
            String lowerCase = control.id.toLowerCase(Locale.ROOT);
            W1.j_2.d(lowerCase, "toLowerCase(...)");
            if (!letterButtonNames.contains(lowerCase)) {
                if (!lowBitMasks.contains(buttonMask)) {
                    String lowerCase2 = control.id.toLowerCase(Locale.ROOT);
                    W1.j_2.d(lowerCase2, "toLowerCase(...)");
                    if (!dpadNames.contains(lowerCase2)) {
                        return Y1.a_2.O(control.id);
                    }
                }
                LinkedHashSet<String> dpadGroup = new LinkedHashSet<String>();
                // Every control in the layout is scanned, and a control is kept if either its mask
                // or its id qualifies, so controls with and without masks form one group; the
                // LinkedHashSet keeps layout order.
                for (TouchControl it : controls) {
                    if (!lowBitMasks.contains(it.buttonMask)) {
                        String lowerCase3 = it.id.toLowerCase(Locale.ROOT);
                        W1.j_2.d(lowerCase3, "toLowerCase(...)");
                        if (!dpadNames.contains(lowerCase3)) continue;
                    }
                    dpadGroup.add(it.id);
                }
                return dpadGroup;
            }
        }
        // Reached when the dragged control passed the face test by mask or by id; the face group
        // is collected the same way as the D-pad group.
        LinkedHashSet<String> letterGroup = new LinkedHashSet<String>();
        for (TouchControl it : controls) {
            if (!highBitMasks.contains(it.buttonMask)) {
                String lowerCase2 = it.id.toLowerCase(Locale.ROOT);
                W1.j_2.d(lowerCase2, "toLowerCase(...)");
                if (!letterButtonNames.contains(lowerCase2)) continue;
            }
            letterGroup.add(it.id);
        }
        return letterGroup;
    }

    /**
     * Expands [controlIds] to every control that shares a drag group with any of them.
     */
    public static LinkedHashSet getRelatedControlsForAll(TouchLayout layout, LinkedHashSet controlIds) {
        W1.j_2.e(layout, "layout");
        LinkedHashSet<String> related = new LinkedHashSet<String>();
        // The result is one LinkedHashSet, so an id reached through several groups is stored once,
        // in first-seen order, and an id missing from the layout adds nothing.
        for (String it : (Iterable<String>) controlIds) {
            J1.u_2.S(related, (Iterable) ControlGroups.getRelatedControls(layout, it));
        }
        return related;
    }
}
