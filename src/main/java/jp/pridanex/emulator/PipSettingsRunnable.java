/*
 * Runs one of several actions on a PipSettingsActivity, chosen by the integer code given at
 * construction. The actions are: clicking the focused view, finishing, saving, choosing an app
 * from the activity's app list, opening the system details page for the chosen package, and
 * editing the subtitle text in a dialog. Most actions do nothing unless canLaunch() holds and
 * pipSettings is loaded.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PipSettingsRunnable implements Runnable {
    /**
     * Selects the branch in run. Values outside 0 to 5 take the default branch, which is the
     * subtitle editor.
     */
    public final int action;
    public final PipSettingsActivity activity;
    public PipSettingsRunnable(PipSettingsActivity owner, int actionId) {
        this.activity = owner;
        this.action = actionId;
    }
    @Override
    public final void run() {
        PipSettingsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Clicks the focused view only if it is set, shown and enabled, so a hidden or
                // disabled view is never triggered.
                if (activity.canLaunch() && activity.focusView != null && activity.focusView.isShown() && activity.focusView.isEnabled()) {
                    activity.focusView.performClick();
                    return;
                }
                return;
            // Codes 1 and 2 both finish the activity, but not while busy is set.
            case 1:
                if (activity.busy) {
                    return;
                }
                activity.finish();
                return;
            case 2:
                if (activity.busy) {
                    return;
                }
                activity.finish();
                return;
            case 3:
                // Code 3 starts a background save, passing null.
                activity.saveInBackground(null);
                return;
            case 4:
                if (activity.canLaunch() && activity.pipSettings != null) {
                    // With no apps to choose from, a message dialog is shown instead of an empty
                    // list.
                    if (activity.apps.isEmpty()) {
                        new DialogBuilder(activity)
                                .setTitle(2131559108)
                                .setMessage(2131559123)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        return;
                    }
                    String[] labels = new String[activity.apps.size()];
                    int selected = -1;
                    for (int i = 0; i < activity.apps.size(); ++i) {
                        AppEntry app = (AppEntry) activity.apps.get(i);
                        // The label format depends on the kind. Kind 1 uses one format for system
                        // apps and another for the rest, kind 2 has its own, and any other kind
                        // gets a fourth. Each format is filled with the app label and package
                        // name.
                        int labelRes = app.kind == 1
                                ? (app.launchable
                                ? 2131559100
                                : 2131559099)
                                : app.kind == 2
                                ? 2131559102
                                : 2131559101;
                        labels[i] = activity.getString(labelRes, app.label, app.packageName);
                        // The app whose package name matches pipSettings.title is preselected. If
                        // none matches, selected stays -1 and no item is checked.
                        if (app.packageName.equals(activity.pipSettings.title)) {
                            selected = i;
                        }
                    }
                    new DialogBuilder(activity)
                            .setTitle(2131559108)
                            .setSingleChoiceItems(labels, selected, new DialogClickListener6(9, activity))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return;
                }
                return;
            case 5:
                // A non-empty package name in pipSettings.title is needed to build the package
                // URI.
                if (activity.canLaunch() && activity.pipSettings != null && !activity.pipSettings.title.isEmpty()) {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.pipSettings.title, null)));
                    } catch (ActivityNotFoundException | SecurityException e) {
                        new DialogBuilder(activity)
                                .setTitle(2131559133)
                                .setMessage(2131559134)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    }
                    return;
                }
                return;
            default:
                if (activity.canLaunch() && activity.pipSettings != null) {
                    LinearLayout content = SettingsTransfer.createColumn(activity);
                    int padding = SettingsTransfer.dpToPx(activity, 16.0f);
                    content.setPadding(padding, 0, padding, padding);
                    EditText subtitle = new EditText(activity);
                    SettingsTransfer.styleEditText(subtitle);
                    subtitle.setSingleLine();
                    subtitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                    // Input is capped at 4096 characters.
                    subtitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4096)});
                    subtitle.setHint(2131559147);
                    subtitle.setText(activity.pipSettings.subtitle);
                    content.addView(subtitle, SettingsTransfer.createLayoutParams(activity, ViewGroup.LayoutParams.WRAP_CONTENT, 12));
                    TextView detail = SettingsTransfer.createLabel(activity, "", 14, 0xFFB8C0BC, false);
                    content.addView(detail);
                    AlertDialog dialog = new DialogBuilder(activity)
                            .setTitle(2131559120)
                            .setView(content)
                            .setPositiveButton(2131559069, null)
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                    // The positive button has no click listener of its own. DialogShowListener
                    // receives the dialog, the editor and the detail label with mode 3 once the
                    // dialog is shown.
                    dialog.setOnShowListener(new DialogShowListener(activity, dialog, subtitle, detail, 3));
                    dialog.show();
                    return;
                }
                return;
        }
    }
}
