/*
 * A button that picks one entry of a list of labels: it shows the chosen label, and a click opens
 * a single-choice dialog whose answer becomes selectedIndex. Callers add view to their layout and
 * read selectedIndex when they submit.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.widget.Button;

import java.util.List;

public final class OptionSelector {
    public final String[] labels;
    public final Button view;
    public int selectedIndex;

    public OptionSelector(Context context, List<String> labels, int selectedIndex) {
        this.labels = labels.toArray(new String[0]);
        this.selectedIndex = this.labels.length == 0 ? -1 : Math.max(0, Math.min(selectedIndex, this.labels.length - 1));
        this.view = SettingsTransfer.createButton(context, this.selectedIndex < 0 ? "" : this.labels[this.selectedIndex], false);
        view.setOnClickListener(button -> new DialogBuilder(context)
                .setSingleChoiceItems(this.labels, this.selectedIndex, (dialog, which) -> {
                    this.selectedIndex = which;
                    view.setText(this.labels[which]);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null).show());
    }
}
