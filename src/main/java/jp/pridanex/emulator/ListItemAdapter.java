/*
 * Styles two-line rows built by a SimpleAdapter on simple_list_item_2. The mode picks the owner
 * type and the sizing: mode 0 expects a GameSettingsActivity, and any other mode expects a
 * ControllerCheck whose context is used for dp conversion.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ListItemAdapter extends SimpleAdapter {
    public final int mode;
    public final Object owner;

    public ListItemAdapter(Object obj, Context context, ArrayList arrayList, String[] strArr, int[] iArr, int i) {
        super(context, arrayList, android.R.layout.simple_list_item_2, strArr, iArr);
        mode = i;
        owner = obj;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (mode) {
            default: {
                // The row comes from SimpleAdapter, so view recycling and data binding stay with
                // the superclass; only background, text colours, sizes and height are changed
                // here.
                View v = super.getView(i, view, viewGroup);
                SettingsTransfer.setRowBackground(v, -14396878);
                TextView textView = (TextView) v.findViewById(android.R.id.text1); // primary
                TextView textView2 = (TextView) v.findViewById(android.R.id.text2); // secondary
                textView.setTextColor(-854541);
                textView2.setTextColor(SettingsTransfer.secondaryTextColors());
                // Lets the secondary text take the row's pressed or selected state, so it reflects
                // the row's state rather than its own.
                textView2.setDuplicateParentStateEnabled(true);
                v.setMinimumHeight(SettingsTransfer.dpToPx(((SettingsNavigator) owner).activity, 64.0f));
                return v;
            }

            case 0: {
                View v = super.getView(i, view, viewGroup);
                SettingsTransfer.setRowBackground(v, -14396878);
                TextView textView = (TextView) v.findViewById(android.R.id.text1); // primary
                TextView textView2 = (TextView) v.findViewById(android.R.id.text2); // secondary
                // Mode 0 fixes the text sizes in sp (15 and 13) and uses a taller 72dp minimum
                // row, while the default mode keeps the theme's text sizes and 64dp.
                textView.setTextSize(15.0f);
                textView.setTextColor(-854541);
                textView2.setTextSize(13.0f);
                textView2.setTextColor(SettingsTransfer.secondaryTextColors());
                textView2.setDuplicateParentStateEnabled(true);
                v.setMinimumHeight(SettingsTransfer.dpToPx((GameSettingsActivity) owner, 72.0f));
                return v;
            }

        }

    }

}
