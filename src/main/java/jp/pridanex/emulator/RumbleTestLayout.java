/*
 * Resizes the text of the rumble test activity's views whenever this layout changes size, so short
 * layouts get smaller text.
 */
package jp.pridanex.emulator;

import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Iterator;

public final class RumbleTestLayout extends LinearLayout {
    public final RumbleTestActivity activity;
    public RumbleTestLayout(RumbleTestActivity activity) { super(activity); this.activity = activity; }
    @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Compact mode applies when the new height is under 215 dp as converted by dpToPx; help
        // and capability text then drop from 13 to 11 sp, and the status line and buttons drop
        // from 15 to 12 sp.
        boolean compact = h < SettingsTransfer.dpToPx(getContext(), 215.0f);
        RumbleTestActivity activity = this.activity;
        activity.hint.setTextSize(compact ? 11.0f : 13.0f);
        activity.capabilities.setTextSize(compact ? 11.0f : 13.0f);
        activity.mStatusText.setTextSize(compact ? 12.0f : 15.0f);
        activity.targetButton.setTextSize(compact ? 12.0f : 15.0f);
        // Every action button gets the same size as the status line, so all buttons in
        // actionButtons stay consistent after a resize.
        Iterator it = activity.modeButtons.values().iterator();
        while (it.hasNext()) ((Button) it.next()).setTextSize(compact ? 12.0f : 15.0f);
    }
}
