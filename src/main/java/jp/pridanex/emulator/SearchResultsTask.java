/*
 * UI-thread end of a metadata search (BackgroundTaskRunnable 1): unless a newer screen replaced
 * the search (requestId), the results become the activity's list, are shown as rows, and the
 * status says how many were found (or that the lookup failed, or that none were), followed by
 * one line per source that needs a key or did not answer. The search button works again.
 */
package jp.pridanex.emulator;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class SearchResultsTask implements Runnable {
    public final MetadataActivity activity;
    public final int requestId;
    public final Button button;
    public final List results;
    public final LinearLayout layout;
    public final TextView status;
    public final boolean failed;
    public final String details;

    public SearchResultsTask(MetadataActivity activity, int requestId, Button button, List results,
            LinearLayout layout, TextView status, boolean failed, String details) {
        this.activity = activity;
        this.requestId = requestId;
        this.button = button;
        this.results = results;
        this.layout = layout;
        this.status = status;
        this.failed = failed;
        this.details = details;
    }

    @Override
    public final void run() {
        if (!activity.isCurrentRequest(requestId)) {
            return;
        }
        button.setEnabled(true);
        activity.searchResults = results;
        activity.populateResults(layout);
        String text = failed ? activity.getString(R.string.metadata_lookup_failed)
                : results.isEmpty() ? activity.getString(R.string.metadata_no_results)
                : activity.getString(R.string.metadata_results_count, results.size());
        status.setText(details.isEmpty() ? text : text + "\n" + details);
    }
}
