/*
 * Long-pressing a patch row in PatchesActivity opens a dialog asking whether to delete that patch;
 * the delete button runs a DialogClickAction and the cancel button just closes the dialog.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.AdapterView;

public final class PatchLongClickListener implements AdapterView.OnItemLongClickListener {

    public final PatchesActivity activity;

    public PatchLongClickListener(PatchesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // While the activity is loading, returning false leaves the long press unconsumed.
        if (this.activity.loading) return false;
        // The first row is not a patch.
        if (position == 0) return false;
        // Row n shows entry n - 1 of pending, so a long press on row 3 offers to delete
        // pending.get(2).
        final String patch = (String) this.activity.pending.get(position - 1);
        new DialogBuilder(this.activity)
                .setTitle(patch)
                .setMessage(R.string.patches_delete_prompt)
                .setPositiveButton(
                        R.string.delete,
                        new DialogClickListener4(22, this.activity, patch))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

}
