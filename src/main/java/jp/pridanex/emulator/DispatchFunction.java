/*
 * Adapts one-argument callbacks for the Compose and view code. kind picks the behavior, and target
 * holds whatever the chosen case acts on. Most cases return the unit value I1.o_2.a. Case 1
 * returns a Boolean, case 2 a pair or null, and case 5 the stored PlaybackController.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

public final class DispatchFunction implements V1.c_2 {
    public final int kind;
    public final Object target;

    public DispatchFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object g(Object obj) {
        boolean z = true;
        I1.o_2 unit = I1.o_2.a;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                boolean booleanValue = (Boolean) obj;
                HintState v = (HintState) target;
                v.setActivityButtonsHidden(booleanValue);
                // Descendant focus is blocked only when the buttons are shown and the view is not
                // on TV. Showing them also clears focus.
                v.setDescendantFocusability(!booleanValue && !v.send
                    ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS);
                if (!booleanValue) {
                    v.clearFocus();
                }
                View view = v.reference;
                view.setClickable(booleanValue);
                view.animate().cancel();
                // The scrim stays clickable only while the buttons are hidden. The cancel stops a
                // running fade, so rapid toggles don't leave it at the wrong alpha.
                view.animate().alpha(booleanValue ? 0.34f : 0.0f).setDuration(260L).start();
                return unit;
            case 1:
                ViewSelectionEntry filterStarred = (ViewSelectionEntry) obj;
                ClearableState clearableState = (ClearableState) target;
                // Compares by identity: true only when the entry's current selection is this exact
                // state object.
                if (filterStarred.selection.get() != clearableState) {
                    z = false;
                }
                return z;
            case 2:
                String str = (String) obj;
                String lowerCase = DiacriticsStripper.stripAccents(str);
                String query = (String) target;
                // Tests the accent-stripped text against the query. c2.k_2.J gives tag 0 and takes
                // priority, c2.d_2.O gives tag 1, and null means no match. The pair keeps the
                // original text.
                if (c2.k_2.J(lowerCase, query, false)) {
                    return new I1.h_2(str, 0);
                } else if (c2.d_2.O(lowerCase, query)) {
                    return new I1.h_2(str, 1);
                } else {
                    return null;
                }
            case 3:
                ((V1.c_2) target).g(Integer.valueOf((int) ((Float) obj).floatValue()));
                return unit;
            case 4:
                JobState rumbleTestState = (JobState) obj;
                RumbleTestActivity rumbleTestActivity = (RumbleTestActivity) target;
                rumbleTestActivity.mState = rumbleTestState;
                rumbleTestActivity.updateStatus();
                return unit;
            case 5:
                Context context = (Context) obj;
                // The Context argument is not used. The same controller is returned on every call.
                return (PlaybackController) target;
            case 6:
                W.B_2 graphicsScope = (W.B_2) obj;
                graphicsScope.a(((Number) ((l.b_2) target).c()).floatValue());
                return unit;
            case 7:
                int n = (Integer) obj;
                ((D.j0_2) target).h(n);
                return unit;
            case 8:
                XboxKeyboardRequest request = (XboxKeyboardRequest) obj;
                ((Consumer) target).accept(Boolean.TRUE);
                return unit;
            default:
                ((Consumer) target).accept((String) obj);
                return unit;
        }
    }
}
