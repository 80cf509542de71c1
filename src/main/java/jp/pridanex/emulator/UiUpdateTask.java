/*
 * Rebuilds UI state on the main thread once some background work finishes, with `kind` choosing
 * one of three jobs. Kind 0 redraws a ToolsActivity screen from a loaded TitleInfo: a header,
 * action buttons, an optional update-package picker and the content listing with a status summary.
 * Kind 1 and kind 2 settle a progress dialog after an operation, either dismissing it and
 * continuing, or making dialogs usable again and showing a toast. Each constructor fixes `kind`
 * and decides what the five shared slots hold, and `run` casts them back to match.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import helpers.StringUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * One class serves three jobs: each constructor stores its arguments into the same generic slots,
 * so a slot's type depends on `kind`.
 */
public final class UiUpdateTask implements Runnable {

    /**
     * Chooses the branch in `run`: 0 for the tools screen, 1 for the dialog result, and any other
     * value (2 here) for the activity dialog path.
     */
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object data;
    public final Object extra;
    public final Object callback;

    /**
     * Kind 2: `data` is a Runnable run on success, `extra` the dialog dismissed after it, and
     * `callback` the dialog re-enabled on failure.
     */
    public UiUpdateTask(Activity activity, boolean enabled, Runnable dismiss, DialogInterface dialog, AlertDialog enableDialog) {
        this.kind = 2;
        this.target = activity;
        this.flag = enabled;
        this.data = dismiss;
        this.extra = dialog;
        this.callback = enableDialog;
    }

    /**
     * Kind 0: `data` is the loaded TitleInfo, `extra` the currently selected option value, and
     * `callback` the profile rows for the picker.
     */
    public UiUpdateTask(ToolsActivity activity, TitleInfo info, boolean isTitleUpdates, String currentProfile, String[][] baseRef) {
        this.kind = 0;
        this.target = activity;
        this.data = info;
        this.flag = isTitleUpdates;
        this.extra = currentProfile;
        this.callback = baseRef;
    }

    /**
     * Kind 1: `target` is a one-element flag array cleared on failure, and `callback` runs only
     * after `data` is dismissed.
     */
    public UiUpdateTask(boolean enabled, boolean[] running, DialogInterface alive, Activity dialog, Runnable onCheckFeed) {
        this.kind = 1;
        this.flag = enabled;
        this.target = running;
        this.data = alive;
        this.extra = dialog;
        this.callback = onCheckFeed;
    }

    @Override
    public final void run() {
        Object callback = this.callback;
        Object extra = this.extra;
        Object data = this.data;
        boolean flag = this.flag;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                ToolsActivity toolsActivity = (ToolsActivity) target;
                // Skips all view work once the activity is finishing or destroyed, since it would
                // be touching views that are being torn down.
                if (!toolsActivity.isFinishing()) {
                    if (toolsActivity.isDestroyed()) {
                        break;
                    } else {
                        toolsActivity.loading = false;
                        toolsActivity.toolbar.setCurrentTag("tools:" + toolsActivity.section + ":" + toolsActivity.titleId);
                        // Both containers are emptied first, so running this again rebuilds the
                        // screen instead of appending a second copy.
                        toolsActivity.contentList.removeAllViews();
                        toolsActivity.actionsPanel.removeAllViews();
                        toolsActivity.toolbar.titleView.setText(ToolsActivity.titleFor(toolsActivity.section));
                        TextView statusView = toolsActivity.statusView;
                        boolean storageReady = ((TitleInfo) data).storageReady;
                        // Blank while storage is ready; the final summary line replaces this text
                        // at the end anyway.
                        statusView.setText(storageReady ? "" : toolsActivity.getString(2131559795));
                        ViewGroup viewGroup = toolsActivity.actionsPanel;
                        int headerTitleId = toolsActivity.titleId;
                        // A title id of 0 shows a fixed string instead of a hex id; otherwise it
                        // is eight uppercase hex digits, for example 0x4D5307E6 becomes
                        // "4D5307E6".
                        viewGroup.addView(ViewFactory.text(toolsActivity, headerTitleId == 0 ? toolsActivity.getString(2131559768) : String.format(Locale.ROOT, "%08X", Integer.valueOf(headerTitleId)), 22, -854541, false), ViewFactory.params(toolsActivity, -2, 12));
                        if (toolsActivity.section.equals("title_updates")) {
                            toolsActivity.addAction(toolsActivity.getString(2131559523), new ToolsMenuAction(toolsActivity, 9));
                        }
                        toolsActivity.addAction(toolsActivity.getString(2131559777), new ToolsMenuAction(toolsActivity, 10));
                        toolsActivity.addAction(toolsActivity.getString(2131559813), new ToolsMenuAction(toolsActivity, 11));
                        toolsActivity.addAction(toolsActivity.getString(2131558577), new ToolsMenuAction(toolsActivity, 12));
                        toolsActivity.addAction(toolsActivity.getString(2131558737), new ToolsMenuAction(toolsActivity, 13));
                        toolsActivity.addAction(toolsActivity.getString(2131559769), new ToolsMenuAction(toolsActivity, 14));
                        toolsActivity.addAction(toolsActivity.getString(2131559802), new ToolsMenuAction(toolsActivity, 15));
                        // This button is added only for a nonzero title id and only when the
                        // activity was not started with a "game_path" extra.
                        if (toolsActivity.titleId != 0 && !toolsActivity.getIntent().hasExtra("game_path")) {
                            toolsActivity.addAction(toolsActivity.getString(2131559768), new ToolsMenuAction(toolsActivity, 16));
                        }
                        // Buttons were added to the content list; move them into the actions panel
                        while (toolsActivity.contentList.getChildCount() > 0) {
                            View childAt = toolsActivity.contentList.getChildAt(0);
                            toolsActivity.contentList.removeViewAt(0);
                            toolsActivity.actionsPanel.addView(childAt);
                        }
                        toolsActivity.contentList.addView(ViewFactory.text(toolsActivity, toolsActivity.getString(2131559798), 14, -4669252, false), ViewFactory.params(toolsActivity, -2, 12));
                        boolean isTitleUpdates = toolsActivity.section.equals("title_updates");
                        List list = (List) ((TitleInfo) data).entries;
                        // The picker appears only in the "title_updates" section with a nonzero
                        // title id; with id 0, that section instead lists one button per title
                        // that has update entries.
                        if (!isTitleUpdates || toolsActivity.titleId == 0) {
                            if (toolsActivity.section.equals("title_updates")) {
                                // The TreeSet drops duplicate title ids, so each title gets one
                                // button even with several matching entries, in the order
                                // MultiComparator(1) gives.
                                TreeSet treeSet = new TreeSet(new MultiComparator(1));
                                Iterator entryIterator = list.iterator();
                                while (entryIterator.hasNext()) {
                                    ContentEntry contentEntry = (ContentEntry) entryIterator.next();
                                    if (contentEntry.type == 720896) {
                                        treeSet.add(Integer.valueOf(contentEntry.titleId));
                                    }
                                }
                                Iterator idIterator = treeSet.iterator();
                                while (idIterator.hasNext()) {
                                    int updateTitleId = ((Integer) idIterator.next()).intValue();
                                    toolsActivity.addAction(String.format(Locale.ROOT, "%08X", Integer.valueOf(updateTitleId)), new DispatchRunnable2(updateTitleId, 7, toolsActivity));
                                }
                            }
                        } else {
                            // This extra note is shown only when `flag` is false.
                            if (!flag) {
                                toolsActivity.contentList.addView(ViewFactory.text(toolsActivity, toolsActivity.getString(2131559808), 14, -4669252, false), ViewFactory.params(toolsActivity, -2, 8));
                            }
                            toolsActivity.contentList.addView(ViewFactory.text(toolsActivity, toolsActivity.getString(2131559814), 14, -4669252, false), ViewFactory.params(toolsActivity, -2, 8));
                            String string = toolsActivity.getString(2131559806);
                            String selected = (String) extra;
                            toolsActivity.addOption(string, "auto", selected);
                            toolsActivity.addOption(toolsActivity.getString(2131559807), "base", selected);
                            // Starts true for the two fixed options; each package row below may
                            // set it, and if nothing matches the selection a notice follows the
                            // list.
                            boolean selectionFound = selected.equals("auto") || selected.equals("base");
                            for (String[] profile : (String[][]) callback) {
                                // The option value is "package:" plus column 0, and that is what
                                // gets compared against the stored selection.
                                String value = "package:" + profile[0];
                                selectionFound |= value.equals(selected);
                                String label = profile[1] + "\n" + profile[0];
                                // Column 5 adds a version line only when non-empty; a value that
                                // isn't eight hex digits still adds the line, just with an empty
                                // version.
                                if (!profile[5].isEmpty()) {
                                    StringBuilder builder = StringUtils.builderOf(label, "\n");
                                    String code = profile[5];
                                    String version;
                                    // An 8-digit hex code is shown as major.minor.build.revision
                                    if (code != null && code.matches("[0-9A-Fa-f]{8}")) {
                                        long packed = Long.parseLong(code, 16);
                                        version = (packed >>> 28 & 0xfL) + "." + (packed >>> 24 & 0xfL) + "."
                                                + (packed >>> 8 & 0xffffL) + "." + (packed & 0xffL);
                                    } else {
                                        version = "";
                                    }
                                    label = builder.append(toolsActivity.getString(2131559812, version)).toString();
                                }
                                toolsActivity.addOption(label, value, selected);
                                ViewGroup optionList = toolsActivity.contentList;
                                // addOption appends the row last, so the last child is this row;
                                // it stays enabled only if column 6 isn't "invalid" and
                                // TitleUpdates.isValidSelection accepts the value.
                                optionList.getChildAt(optionList.getChildCount() - 1).setEnabled(!"invalid".equals(profile[6]) && TitleUpdates.isValidSelection(value));
                            }
                            if (!selectionFound) {
                                toolsActivity.contentList.addView(ViewFactory.text(toolsActivity, toolsActivity.getString(2131559810), 14, -4669252, false), ViewFactory.params(toolsActivity, -2, 8));
                            }
                            toolsActivity.contentList.addView(ViewFactory.text(toolsActivity, toolsActivity.getString(2131559809), 13, -4669252, false), ViewFactory.params(toolsActivity, -2, 12));
                        }
                        Iterator contentIterator = list.iterator();
                        long size = 0;
                        int count = 0;
                        while (contentIterator.hasNext()) {
                            ContentEntry entry = (ContentEntry) contentIterator.next();
                            // In the "title_updates" section only entries of type 720896 are
                            // counted and listed; in every other section all entries are.
                            if (!toolsActivity.section.equals("title_updates") || entry.type == 720896) {
                                size += entry.size;
                                count++;
                                String typeLabel = toolsActivity.getString(entry.type == 720896 ? 2131559813 : 2131559781);
                                toolsActivity.addAction(entry.name + "\n" + String.format(Locale.ROOT, "%08X", Integer.valueOf(entry.titleId)) + " · " + typeLabel + " · " + Formatter.formatFileSize(toolsActivity, entry.size), new ToolsActionRunnable(toolsActivity, entry, 0));
                            }
                        }
                        // With no matching entries, a single placeholder text is shown instead of
                        // an empty list.
                        if (count == 0) {
                            toolsActivity.contentList.addView(ViewFactory.text(toolsActivity, toolsActivity.getString(2131559055), 14, -4669252, false));
                        }
                        // Count and total size cover only the entries listed above; the storage
                        // notice is appended again when storage isn't ready.
                        toolsActivity.statusView.setText(toolsActivity.getString(2131559803, Integer.valueOf(count), Formatter.formatFileSize(toolsActivity, size)) + (!storageReady ? "\n" + toolsActivity.getString(2131559795) : ""));
                        return;
                    }
                }
                return;
            case 1:
                DialogInterface dialogInterface = (DialogInterface) data;
                // Failure path: clears the caller's running flag and lets the user close the
                // dialog; the toast is long because 1 is Toast.LENGTH_LONG.
                if (flag) {
                    ((boolean[]) target)[0] = false;
                    DialogUtils.setDialogCancelable((AlertDialog) dialogInterface, true);
                    Toast.makeText((Activity) extra, 2131558463, 1).show();
                    return;
                } else {
                    // Success path: the dialog is dismissed before the callback runs, so the
                    // callback never sees it still open.
                    dialogInterface.dismiss();
                    ((Runnable) callback).run();
                    return;
                }
            default:
                Activity activity = (Activity) target;
                if (activity.isFinishing()) {
                    return;
                }
                // Unlike kind 1, this path checks that the activity is still alive before touching
                // any dialog.
                if (activity.isDestroyed()) {
                    return;
                }
                if (flag) {
                    ((Runnable) data).run();
                    ((DialogInterface) extra).dismiss();
                    return;
                }
                AlertDialog enableDialog = (AlertDialog) callback;
                DialogUtils.setDialogCancelable(enableDialog, true);
                if (enableDialog.getListView() != null) {
                    enableDialog.getListView().setEnabled(true);
                }
                // -3 is DialogInterface.BUTTON_NEUTRAL; it is re-enabled along with the list and
                // cancelability so the user can retry or leave.
                enableDialog.getButton(-3).setEnabled(true);
                Toast.makeText(activity, 2131558691, 1).show();
                return;
        }
    }
}
