/*
 * The properties dialog's LaunchedEffect (PickerDialogContent): when the focused row changes,
 * scrolls the list so that row is shown.
 */
package jp.pridanex.emulator;

import java.util.List;

public final class ScrollToFocusEffect implements V1.e_2 {
    public final List items;
    public final s.t_2 listState;
    public final D.j0_2 focused;

    public ScrollToFocusEffect(List items, s.t_2 listState, D.j0_2 focused, M1.d_2 continuation) {
        this.items = items;
        this.listState = listState;
        this.focused = focused;
    }

    /** The effect block: (scope, continuation). */
    @Override
    public Object f(Object scope, Object continuation) {
        int index = focused.g();
        if (index < 0 || index >= items.size()) {
            return I1.o_2.a;
        }
        return s.t_2.f(listState, index, (kotlin.coroutines.Continuation) continuation);
    }
}
