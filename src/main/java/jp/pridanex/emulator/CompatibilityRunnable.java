/*
 * Performs one of fourteen actions on a CompatibilityActivity, picked by an integer code:
 * confirmation dialogs, a login form, clearing local data, starting tasks, loading the list of
 * compatibility pages, and opening or reporting the selected page. Codes 5 and 11 work as a pair.
 * Code 5 marks the activity as loading and queues code 11 on the activity's executor. Code 11
 * builds the page list from the game library and posts it back to the UI thread.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

public final class CompatibilityRunnable implements Runnable {
    public final int action;
    public final CompatibilityActivity activity;
    public CompatibilityRunnable(CompatibilityActivity activity, int type) {
        this.action = type;
        this.activity = activity;
    }
    @Override
    public final void run() {
        CompatibilityActivity activity = this.activity;
        switch (this.action) {
            // Codes 0, 1 and 6 ask for confirmation. Their positive buttons pass codes 2, 1 and 0
            // respectively to CompatibilityDialogListener.
            case 0:
                new DialogBuilder(activity)
                        .setMessage(2131558458)
                        .setPositiveButton(2131558457, new CompatibilityDialogListener(activity, 2))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 1:
                new DialogBuilder(activity)
                        .setMessage(2131558486)
                        .setPositiveButton(2131558462, new CompatibilityDialogListener(activity, 1))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 2:
                {
                    // Two fields are stacked in one container. Both EditTexts go to
                    // DialogClickListener3 with mode 4 when the positive button is pressed.
                    ViewGroup group = SettingsTransfer.createColumn(activity);
                    EditText email = new EditText(activity);
                    email.setInputType(33);
                    email.setHint(2131558460);
                    SettingsTransfer.styleEditText(email);
                    group.addView(email);
                    EditText password = new EditText(activity);
                    password.setInputType(129);
                    password.setHint(2131558488);
                    SettingsTransfer.styleEditText(password);
                    group.addView(password);
                    new DialogBuilder(activity)
                            .setTitle(2131558478)
                            .setView(group)
                            .setPositiveButton(2131558478, new DialogClickListener3(activity, email, password, 4))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return;
                }
            case 3:
                // Clears the stored data, then shows a long toast.
                CompatibilityUpload.enqueueManual(activity);
                Toast.makeText(activity, 2131558495, Toast.LENGTH_LONG).show();
                return;
            case 4:
                activity.runTask(new CompatibilityTask(activity, 1));
                return;
            case 5:
                // The loading flag stops a second load from starting while one is queued or
                // running. render runs first, so the UI reflects the loading state.
                if (!activity.loading) {
                    activity.loading = true;
                    activity.reloadContent();
                    CompatibilityRunnable task = new CompatibilityRunnable(activity, 11);
                    activity.executor.execute(task);
                }
                return;
            case 6:
                new DialogBuilder(activity)
                        .setMessage(2131558453)
                        .setPositiveButton(2131558451, new CompatibilityDialogListener(activity, 0))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            case 7:
                // Opens a fixed web page in whatever app handles ACTION_VIEW.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://emulator.example/compatibility")));
                return;
            case 8:
                activity.onBackPressed();
                return;
            case 9:
                {
                    CompatibilityPage selected = activity.findCurrentPage();
                    // Nothing happens while loading or busy, before ready is set, or with no
                    // selected page.
                    if (!activity.loading && !activity.busy && activity.reportsShown && selected != null) {
                        String loginName = activity.reportGame;
                        // reportKey is only considered when a login name is present.
                        String reportKey = loginName == null ? null : activity.selection;
                        // Without a login, the message describes the selected page. With a login,
                        // the dialog appears only when reportKey is set and not yet in
                        // submittedKeys, so a key already submitted is not offered again.
                        if (loginName == null || reportKey != null && !activity.excludedKeys.contains(reportKey)) {
                            new DialogBuilder(activity)
                                    .setTitle(activity.reportGame == null ? 2131558455 : 2131558451)
                                    .setMessage(activity.reportGame == null
                                            ? activity.getString(2131558456, CompatibilityActivity.pageLabel(selected))
                                            : activity.getString(2131558454))
                                    .setPositiveButton(2131558451, new DialogClickListener3(activity, reportKey, selected, 3))
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .show();
                        }
                    }
                    return;
                }
            case 10:
                {
                    CompatibilityPage selected = activity.findCurrentPage();
                    // Uses the same guards as code 9, and a page whose titleId equals "00000000"
                    // is not opened.
                    if (!activity.loading && !activity.busy && activity.reportsShown && selected != null && !selected.titleId.equals("00000000")) {
                        activity.confirmPageAction(selected);
                    }
                    return;
                }
            case 11:
                {
                    // Runs on the executor thread, and the result returns through runOnUiThread.
                    ArrayList<CompatibilityPage> loaded = new ArrayList<>();
                    try (CompatibilityReportDatabase gamesDatabase = new CompatibilityReportDatabase(activity)) {
                        LinkedHashMap<Integer, GameEntry> titleGames = new LinkedHashMap<>();
                        GameLibrary library = new GameLibrary(activity, 3);
                        for (GameEntry entry : (ArrayList<GameEntry>) library.items) {
                            // Entries with titleId 0 are skipped, and only the first entry per
                            // titleId is kept. The LinkedHashMap keeps first-seen order until the
                            // sort.
                            if (entry.titleId != 0) {
                                titleGames.putIfAbsent(entry.titleId, entry);
                            }
                        }
                        for (GameEntry entry : titleGames.values()) {
                            // Locale.ROOT keeps the eight-digit uppercase hex the same in every
                            // locale, so titleId 255 becomes "000000FF". The id fills both of the
                            // first two CompatibilityPage fields.
                            String id = String.format(Locale.ROOT, "%08X", entry.titleId);
                            loaded.add(new CompatibilityPage(id, id, entry.name, 0, 0, 0, 0, gamesDatabase.isExcluded(id)));
                        }
                        loaded.sort(Comparator.comparing(new ValueExtractor(8)));
                    } catch (Exception ignored) {
                        loaded.clear();
                    }
                    // BackgroundRunnable with code 10 delivers the list on the UI thread.
                    activity.runOnUiThread(new BackgroundRunnable(10, activity, loaded));
                    return;
                }
            // Code 12 and any unlisted code clear ready and refresh the state.
            case 12:
                activity.reportsShown = false;
                activity.refreshSidebarMenu();
                return;
            case 13:
                activity.reloadContent();
                return;
            default:
                activity.reportsShown = false;
                activity.refreshSidebarMenu();
                return;
        }
    }
}
