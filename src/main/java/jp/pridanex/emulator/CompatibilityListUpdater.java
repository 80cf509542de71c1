/*
 * Applies the result of one compatibility load to CompatibilityActivity's fields and views. It
 * first drops results whose request id is no longer current. A result that is not a refresh, or
 * that asks for a missing page, only stores data and calls load again. Otherwise a null cursor
 * builds one catalog row per title. A non-null cursor builds one row per stored report of the
 * selected title, plus previous/next pager buttons.
 */
package jp.pridanex.emulator;

import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/// Applies loaded compatibility data to the compatibility screen.
public final class CompatibilityListUpdater implements Runnable {
    public final CompatibilityActivity activity;
    // Compared with activity.currentRequest to drop results of stale requests.
    public final int requestId;
    /**
     * Holds CompatibilityPage items, one per catalog title.
     */
    public final ArrayList entries;
    public final CompatibilityPage pageResult;
    public final int page;
    public final boolean refresh;
    public final String cursor;
    public final JSONArray payloads;

    public CompatibilityListUpdater(CompatibilityActivity activity, int requestId, ArrayList entries, CompatibilityPage pageResult, int page, boolean refresh, String cursor, JSONArray payloads) {
        this.activity = activity;
        this.requestId = requestId;
        this.entries = entries;
        this.pageResult = pageResult;
        this.page = page;
        this.refresh = refresh;
        this.cursor = cursor;
        this.payloads = payloads;
    }

    @Override
    public void run() {
        CompatibilityActivity activity = this.activity;
        // When the result is stale or the activity is closing, it is discarded without touching
        // any state.
        if (activity.loadSerial != requestId || activity.isDestroyed() ||
                activity.isFinishing()) {
            return;
        }
        // State is copied before branching, so the follow-up load calls below see the new data.
        activity.busy = false;
        activity.pages = entries;
        activity.currentPage = pageResult;
        activity.reportsPage = page;
        // A non-refresh result only stores its data, then marks refresh and loads once more.
        if (!refresh) {
            activity.settingsMode = true;
            activity.reloadContent();
            return;
        }
        // A cursor with no page means the page could not be resolved, so the cursor is cleared and
        // the load falls back to the catalog.
        if (cursor != null && pageResult == null) {
            activity.reportGame = null;
            activity.reloadContent();
            return;
        }
        HashSet<String> selectedIds = activity.excludedKeys;
        if (cursor == null) {
            selectedIds.clear();
            ArrayList<ListRow> rows = new ArrayList<>();
            int total = 0;
            for (CompatibilityPage entry : (List<CompatibilityPage>) activity.pages) {
                // The sum of reportCount over all titles is shown in the catalog status line.
                total += entry.reportCount;
                final String subtitle = entry.noData ?
                        activity.getString(R.string.compatibility_status_no_data) :
                        activity.getString(R.string.compatibility_status_counts,
                                entry.drafts, entry.ready, entry.frozen);
                final String label = CompatibilityActivity.pageLabel(entry);
                final String count = Integer.toString(entry.reportCount);
                final var click = new BackgroundRunnable(9, activity, entry);
                rows.add(new ListRow(entry.key, label, subtitle, count, click));
            }
            // An empty catalog shows only the screen title instead of the counts.
            activity.infoView.setText(rows.isEmpty() ?
                    activity.getString(R.string.compatibility_title) :
                    activity.getString(R.string.compatibility_catalog_count,
                            activity.pages.size(), total));
            activity.setReportRows(rows);
            return;
        }
        activity.sidebar.titleView.setText(CompatibilityActivity.pageLabel(pageResult));
        // selectedIds is rebuilt from the locked reports in the loop below.
        selectedIds.clear();
        TextView statusView = activity.infoView;
        statusView.setText(activity.currentPage.noData ?
                activity.getString(R.string.compatibility_page_status_no_data) :
                activity.getString(R.string.compatibility_page_status,
                        activity.currentPage.name, activity.currentPage.reportCount));
        ArrayList<ListRow> rows = new ArrayList<>();
        final JSONObject session = CloudApi.readSession(activity);
        // The id is empty when there is no session or no user object, and then the owner check
        // below is skipped.
        final String userId = session != null && session.optJSONObject("user") != null ?
                session.optJSONObject("user").optString("id") : "";
        for (int index = 0; index < payloads.length(); index++) {
            final JSONObject item = payloads.optJSONObject(index);
            final JSONObject payload = item.optJSONObject("payload");
            // Items without a payload produce no row.
            if (payload == null) continue;
            var state = item.optString("state");
            var id = payload.optString("id");
            // Reports in the frozen, editing or retry states are locked. Their ids go into
            // selectedIds and the lock flag is passed to the row's click listener.
            boolean locked = state.equals("frozen") || state.equals("editing") ||
                    state.equals("retry");
            if (locked) selectedIds.add(id);
            // Only draft and ready have their own labels. Every other state, including the locked
            // ones, reads as submitted.
            String stateLabel = activity.getString(state.equals("draft") ?
                    R.string.compatibility_state_draft :
                    state.equals("ready") ? R.string.compatibility_state_ready :
                            R.string.compatibility_state_submitted);
            // A report owned by a different user id is relabelled as coming from another device. A
            // null owner keeps the state label.
            if (!item.isNull("owner") && !userId.isEmpty() &&
                    !userId.equals(item.optString("owner"))) {
                stateLabel = activity.getString(R.string.compatibility_state_other_device);
            }
            final String startedAt = payload.optString("startedAt");
            var formatter = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.SHORT);
            String startedLabel;
            // Instant.parse needs an ISO-8601 instant, so an empty or malformed startedAt throws
            // and the row shows the unknown-date text.
            try {
                startedLabel = formatter.format(Date.from(
                        Instant.parse(startedAt)));
            } catch (Exception ignored) {
                startedLabel = activity.getString(R.string.compatibility_date_unknown);
            }
            var rating = activity.getString(R.string.compatibility_rating_missing);
            // The first of the four rating options equal to the payload's rating picks the label.
            // If none match, the missing-rating text stays.
            for (int ratingIndex = 0; ratingIndex < 4; ratingIndex++) {
                if (DialogUtils.statusKeys[ratingIndex].equals(payload.optString("rating"))) {
                    rating = activity.getString(DialogUtils.statusLabels[ratingIndex]);
                    break;
                }
            }
            var detail = new StringBuilder(stateLabel).append(" \u00b7 ").append(rating).toString();
            final var choose = new RatingClickListener(activity, locked, payload, 1);
            rows.add(new ListRow(id, startedLabel, detail, "", choose));
        }
        activity.setReportRows(rows);
        // Pages hold 30 reports. With 75 reports on page 1, previous appears and next appears
        // because 2*30=60<75. On page 2, 3*30=90≥75, so next is left out.
        if (activity.reportsPage > 0 || (activity.reportsPage + 1) * 30 < activity.currentPage.reportCount) {
            LinearLayout pager = SettingsTransfer.createRow(activity);
            if (activity.reportsPage > 0) activity.addPageButton(pager, R.string.compatibility_previous, activity.reportsPage - 1);
            if ((activity.reportsPage + 1) * 30 < activity.currentPage.reportCount)
                activity.addPageButton(pager, R.string.compatibility_next, activity.reportsPage + 1);
            activity.sidebar.bodyLayout.addView(pager, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
