/*
 * A page button under a game's report list: shows that page (30 reports each).
 */
package jp.pridanex.emulator;

import android.view.View;

public final class PageClickListener implements View.OnClickListener {
    public final CompatibilityActivity activity;
    public final int page;
    public final int kind;

    public PageClickListener(CompatibilityActivity activity, int page, int kind) {
        this.activity = activity;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (activity.busy) return;
        activity.reportsPage = Math.max(0, page);
        activity.selection = null;
        activity.reloadContent();
    }
}
