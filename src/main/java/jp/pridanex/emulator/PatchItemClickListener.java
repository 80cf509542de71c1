/*
 * Item clicks in the patch manager (PatchesActivity). Mode 0, the patch file list: shows the
 * chosen installed .patch.toml file's text. Mode 1, the repository list: row 0 selects "All",
 * row n the (n - 1)th repository, and the list is reloaded for that selection. Clicks are ignored
 * while a refresh runs.
 */
package jp.pridanex.emulator;

import android.util.AtomicFile;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.IOException;

public final class PatchItemClickListener implements AdapterView.OnItemClickListener {
    public final PatchesActivity activity;
    public final int mode;

    public PatchItemClickListener(PatchesActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PatchesActivity activity = this.activity;
        if (activity.loading) {
            return;
        }
        if (mode == 1) {
            String selected = position == 0 ? "" : (String) activity.pending.get(position - 1);
            if (selected.equals(activity.repository)) {
                return;
            }
            activity.repository = selected;
            activity.startRefresh(false);
            return;
        }
        String name = (String) activity.filteredPatches.get(position);
        String text;
        try {
            text = PatchCatalog.readFileText(new AtomicFile(new File(activity.store.patchesDir, name)));
        } catch (IOException e) {
            activity.statusView.setText(DialogUtils.describeError(activity, e));
            return;
        }
        new DialogBuilder(activity)
                .setTitle(name)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
