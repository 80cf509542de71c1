/*
 * Styles list rows after each layout pass. Every child that has no tag yet gets a background, and
 * text rows also get a text colour, size 18, a 56 dp minimum height and 16 by 12 dp padding.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

public final class ListViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ListView list;
    public final Context context;

    public ListViewLayoutListener(ListView list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public final void onGlobalLayout() {
        // Only children that are attached now are visited; rows that appear later are styled on a
        // later layout pass.
        for (int i = 0; i < this.list.getChildCount(); i++) {
            final View child = list.getChildAt(i);

            // Apply a tag to prevent re-styling this child view
            if (child.getTag(2131165261) == null) {
                child.setTag(2131165261, Boolean.TRUE);
                SettingsTransfer.setRowBackground(child, -14396878);
                if (child instanceof TextView) {
                    final TextView textView = (TextView) child;
                    textView.setTextColor(-854541);
                    textView.setTextSize(18);
                    // All sizes go through SettingsTransfer.dpToPx with this context before use.
                    textView.setMinHeight(SettingsTransfer.dpToPx(context, 56));
                    textView.setPadding(SettingsTransfer.dpToPx(context, 16), SettingsTransfer.dpToPx(context, 12),
                            SettingsTransfer.dpToPx(context, 16), SettingsTransfer.dpToPx(context, 12));
                }
            }
        }
    }

}
