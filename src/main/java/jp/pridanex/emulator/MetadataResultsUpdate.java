/*
 * Applies one finished metadata search to the screen, carrying everything the UI step needs. run
 * drops the update when its generation is no longer the current request, so a slow older search
 * cannot overwrite newer results.
 */
package jp.pridanex.emulator;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class MetadataResultsUpdate implements Runnable {
    public final MetadataActivity activity;
    /**
     * Request number that run checks with isCurrentRequest.
     */
    public final int generation;
    public final Button button;
    public final List games;
    public final LinearLayout layout;
    public final TextView statusView;
    public final boolean failed;
    public final String note;

    public MetadataResultsUpdate(MetadataActivity metadataActivity, int i,
                                 Button button, List list,
                                 LinearLayout linearLayout, TextView textView, boolean z,
                                 String str) {
        this.activity = metadataActivity;
        this.generation = i;
        this.button = button;
        this.games = list;
        this.layout = linearLayout;
        this.statusView = textView;
        this.failed = z;
        this.note = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = MetadataActivity.DEFAULT_FILTER;
        MetadataActivity activity = this.activity;
        if (activity.isCurrentRequest(this.generation)) {
            // The button is re-enabled only for the current request; a stale update leaves it as
            // it is.
            this.button.setEnabled(true);
            activity.searchResults = this.games;
            activity.populateResults(this.layout);
            boolean z = this.failed;
            TextView textView = this.statusView;
            // The status line has three forms, and a failure takes priority over the count: a
            // failed search that still returned games shows the failure text. A successful search
            // with 3 results formats the count message with 3.
            if (z) {
                textView.setText(activity.getString(2131558880));
            } else if (activity.searchResults.isEmpty()) {
                textView.setText(activity.getString(2131558861));
            } else {
                textView.setText(activity.getString(2131558871, activity.searchResults.size()));
            }
            String str = this.note;
            // note must not be null. A non-empty note is added on its own line under the status.
            if (!str.isEmpty()) {
                textView.append("\n" + str);
            }
        }
    }
}
