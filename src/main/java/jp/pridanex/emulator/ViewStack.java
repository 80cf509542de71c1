/*
 * Tracks dialogs in stack and saved views in detached against an optional container layout.
 * reattachTop moves the top dialog's button panel into the container. detachAll empties the
 * container, puts the detached views back in list order, then forgets both the list and the
 * container.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class ViewStack {
    public LinearLayout container;
    public final ArrayList stack = new ArrayList();
    public final ArrayList detached = new ArrayList();

    public final void reattachTop() {
        if (container != null) {
            ArrayList stack = this.stack;
            if (!stack.isEmpty()) {
                // The last element is the top of the stack; a dialog without a
                // ButtonPanelController is left alone.
                ButtonPanelController buttonPanelController = ButtonPanelController.from(((DialogStack) stack.get(stack.size() - 1)).dialog);
                if (buttonPanelController != null) {
                    buttonPanelController.attachTo(container);
                }
            }
        }
    }

    public final void detachAll() {
        ViewGroup viewGroup = this.container;
        ArrayList detached = this.detached;
        if (viewGroup != null) {
            viewGroup.removeAllViews();
            Iterator iterator = detached.iterator();
            while (iterator.hasNext()) {
                this.container.addView((View) iterator.next());
            }
        }
        // The list is cleared and the container set to null even when there was no container.
        detached.clear();
        this.container = null;
    }
}
