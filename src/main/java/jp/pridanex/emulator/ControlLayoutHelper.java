/*
 * Places and sizes touch controls within an area. fitScale gives a control's scale and fitSize its
 * centre, with the four face buttons handled as a group. A control counts as a face button when
 * its kind is Button and either its mask or its lowercased id is in the fixed sets. When a layout
 * has exactly four such buttons, they are scaled against a 16:9 box and kept around their shared
 * centre, so the cluster keeps its shape rather than stretching with the area.
 */
package jp.pridanex.emulator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class ControlLayoutHelper {
    /**
     * Mask values and ids that mark a face button. isButtonControl accepts a control that matches
     * either set.
     */
    public static final Set buttonCodes = J1.m_2.j0(new Integer[] {4096, 8192, 16384, 32768});
    public static final Set buttonNames = J1.m_2.j0(new String[] {"a", "b", "x", "y"});

    public static float fitScale(TouchLayout layout, TouchControl control, float width, float height) {
        W1.j_2.e(layout, "layout");
        W1.j_2.e(control, "control");
        // Sizes below 1 are raised to 1, so a zero or negative area still gives a positive scale.
        float limitWidth = width < 1.0F ? 1.0F : width;
        float limitHeight = height < 1.0F ? 1.0F : height;

        // A full face-button cluster is scaled against a 16:9 area
        if (ControlLayoutHelper.isButtonControl(control) && buttonControls(layout).size() == 4) {
            // For example, 1600×1200 gives min(1200, 1600/1.7777778 = 900) = 900, while 2400×1080
            // gives min(1080, 1350) = 1080.
            return Math.min(limitHeight, limitWidth / 1.7777778F);
        }

        // Any other control uses the shorter side, so a 1920×1080 area gives 1080.
        return Math.min(limitWidth, limitHeight);
    }

    public static I1.h_2 fitSize(TouchLayout layout, TouchControl control, float width, float height) {
        W1.j_2.e(layout, "layout");
        W1.j_2.e(control, "control");
        float limitWidth = width < 1.0F ? 1.0F : width;
        float displayHeight = height < 1.0F ? 1.0F : height;
        ArrayList buttons = ControlLayoutHelper.buttonControls(layout);

        boolean buttonControl = ControlLayoutHelper.isButtonControl(control);
        float startY = control.centerY;
        float startX = control.centerX;
        if (!buttonControl || buttons.size() != 4) {
            // Outside a four-button cluster the stored centre is a fraction of the area. For
            // example, centreX 0.5 on a width of 1920 gives x = 960.
            Float x = limitWidth * startX;
            Float y = displayHeight * startY;

            return new I1.h_2(x, y);
        }

        // Keep the face buttons' offsets from their average centre in a 16:9 grid
        List centersX = new ArrayList(J1.q_2.Q(buttons));
        Iterator iterator = buttons.iterator();
        while (iterator.hasNext()) {
            Float item = Float.valueOf(((TouchControl) iterator.next()).centerX);
            centersX.add(item);
        }

        float gridX = (float) J1.o_2.W(centersX);

        List centersY = new ArrayList(J1.q_2.Q(buttons));
        Iterator rowIterator = buttons.iterator();
        while (rowIterator.hasNext()) {
            Float rowItem = Float.valueOf(((TouchControl) rowIterator.next()).centerY);
            centersY.add(rowItem);
        }

        float gridY = (float) J1.o_2.W(centersY);
        float buttonScale = Math.min(displayHeight, limitWidth / 1.7777778F);
        // Each button keeps its offset from gridX and gridY, scaled by buttonScale, with x widened
        // by 16:9. For example, gridX 0.8, startX 0.85, width 2400 and height 1080 give
        // buttonScale 1080 and x = 1920 + 0.05 × 1.7777778 × 1080 = 2016.
        Float x = gridX * limitWidth + (startX - gridX) * 1.7777778F * buttonScale;
        Float y = gridY * displayHeight + (startY - gridY) * buttonScale;
        return new I1.h_2(x, y);
    }

    /**
     * Returns the face buttons in layout order, in a new list on each call. The size of that list
     * decides whether the grouped placement applies.
     */
    public static ArrayList buttonControls(TouchLayout layout) {
        Iterable controls = layout.controls;

        List source = new ArrayList();

        Iterator iterator = controls.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            if (ControlLayoutHelper.isButtonControl((TouchControl) element)) {
                source.add(element);
            }
        }

        return (ArrayList) source;
    }

    public static boolean isButtonControl(TouchControl control) {
        // Only Button kinds can qualify, whatever their mask or id.
        if (control.kind != ButtonKind.Button) {
            return false;
        }

        Integer mask = control.buttonMask;
        Set codes = buttonCodes;
        if (codes.contains(mask)) {
            return true;
        }

        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps the lowercasing the same whatever the device language, so an id such
        // as "A" always matches "a".
        String candidate = control.id.toLowerCase(locale);
        W1.j_2.d(candidate, "toLowerCase(...)");

        Set names = buttonNames;
        if (names.contains(candidate)) {
            return true;
        }

        return false;
    }
}
