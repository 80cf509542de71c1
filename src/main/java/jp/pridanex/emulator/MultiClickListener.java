/*
 * One click handler shared by many screens, where kind selects the behaviour and the four Object
 * slots are cast to whatever that kind expects. Callers must put objects of the matching types
 * into owner, source, payload and target; a mismatch fails with a ClassCastException on click, not
 * at construction. The branches cover starting a profile task, editing a provider credential,
 * handling an announcement entry, starting game-settings work, renaming a game, jumping to a
 * library position, saving a picture-in-picture media URL, and switching a tools tab.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;

    public final Object owner;
    public final Object source;
    public final Object payload;
    public final Object target;

    public MultiClickListener(Object owner, Object source, Object payload, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Fixes kind to 3. It stores the values array in source and the dialog in payload, which is
     * the order the kind-3 branch reads them back in.
     */
    public MultiClickListener(GameSettingsActivity activity, AlertDialog dialog, TextView statusView, String[] values) {
        this.kind = 3;
        this.owner = activity;
        this.payload = dialog;
        this.target = statusView;
        this.source = values;
    }

    /**
     * Here the dialog goes into payload and the EditText into source, matching the casts in the
     * kinds that read an input field.
     */
    public MultiClickListener(TvAwareActivity owner, EditText input, Object target, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.source = input;
        this.target = target;
        this.payload = dialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object target = this.target;
        Object payload = this.payload;
        Object source = this.source;
        Object owner = this.owner;
        switch (i) {
            case 0:
                AndroidProfiles androidProfiles = (AndroidProfiles) owner;
                // The click is ignored when canStart() is false, so no second task can be queued
                // this way.
                if (androidProfiles.canStart()) {
                    String name = ((EditText) source).getText().toString();
                    AlertDialog alertDialog = (AlertDialog) payload;
                    // The positive (-1) and negative (-2) buttons are disabled and the dialog is
                    // made non-cancelable while the background task runs. The status view is set
                    // to GONE (8) so that an old message is hidden.
                    alertDialog.getButton(-1).setEnabled(false);
                    alertDialog.getButton(-2).setEnabled(false);
                    DialogUtils.setDialogCancelable(alertDialog, false);
                    TextView textView = (TextView) target;
                    textView.setVisibility(8);
                    androidProfiles.enqueue(new TaskRunnable2(androidProfiles, name, alertDialog, textView, 0));
                    break;
                }
                break;
            case 1:
                int mode = ArtworkSettingsActivity.DEFAULT_MODE;
                ArtworkSettingsActivity artworkSettingsActivity = (ArtworkSettingsActivity) owner;
                artworkSettingsActivity.getClass();
                // Builds a padded vertical layout with a label and a single-line password field
                // that is prefilled with the credential already stored for this provider.
                LinearLayout layout = SettingsTransfer.createColumn(artworkSettingsActivity);
                layout.setPadding(SettingsTransfer.dpToPx(artworkSettingsActivity, 20.0f), 0, SettingsTransfer.dpToPx(artworkSettingsActivity, 20.0f), SettingsTransfer.dpToPx(artworkSettingsActivity, 12.0f));
                layout.addView(SettingsTransfer.createLabel(artworkSettingsActivity, artworkSettingsActivity.getString(2131558412), 14, -4669252, false), SettingsTransfer.createLayoutParams(artworkSettingsActivity, -2, 12));
                EditText editText = new EditText(artworkSettingsActivity);
                SettingsTransfer.styleEditText(editText);
                editText.setSingleLine();
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                editText.setInputType(129);
                CredentialStore credentialStore = (CredentialStore) source;
                MetadataProvider metadataProvider = (MetadataProvider) payload;
                editText.setText(credentialStore.getCredential(metadataProvider));
                layout.addView(editText, SettingsTransfer.createLayoutParams(artworkSettingsActivity, -2, 12));
                // The target string is formatted into the dialog title. The positive button hands
                // the store, provider and field to DialogConfirmListener kind 1, and cancel does
                // nothing else.
                new DialogBuilder(artworkSettingsActivity).setTitle(artworkSettingsActivity.getString(2131558410, (String) target)).setView(layout).setNegativeButton(android.R.string.cancel, null).setPositiveButton(2131559069, new DialogConfirmListener(artworkSettingsActivity, credentialStore, metadataProvider, editText, 1)).show();
                break;
            case 2:
                Activity activity = ((AnnouncementManager) owner).activity;
                VersionedEntry versionedEntry = (VersionedEntry) source;
                // The label "check_updates" marks a special entry. It only sets the first flag in
                // the shared boolean array and shows the status text (visibility 0), and it does
                // not open anything.
                if (versionedEntry.label.equals("check_updates")) {
                    ((boolean[]) payload)[0] = true;
                    TextView statusText = (TextView) target;
                    statusText.setText(2131559442);
                    statusText.setVisibility(0);
                    break;
                } else {
                    String url = versionedEntry.note;
                    // Other entries treat note as a URL. It is opened with a VIEW intent only when
                    // isTrustedHost returns true; otherwise the click does nothing.
                    if (EmulatorUtils.isSecureHttpsUrl(url)) {
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            break;
                        } catch (ActivityNotFoundException e) {
                            // When no app can handle the intent, a long toast is shown and no
                            // exception escapes.
                            Toast.makeText(activity, 2131559440, 1).show();
                            break;
                        }
                    }
                }
                break;
            case 3:
                LinkedHashMap titleResIds = GameSettingsActivity.TITLE_RES_IDS;
                GameSettingsActivity gameSettingsActivity = (GameSettingsActivity) owner;
                gameSettingsActivity.getClass();
                // Only the first element of the values array is passed on.
                gameSettingsActivity.startBackgroundWork((AlertDialog) payload, (TextView) target, ((String[]) source)[0], null);
                break;
            case 4:
                int launcherMode = LauncherActivity.STABILITY;
                LauncherActivity launcherActivity = (LauncherActivity) owner;
                launcherActivity.getClass();
                EditText nameInput = (EditText) source;
                String newName = nameInput.getText().toString().trim();
                // The name is trimmed first. A blank result sets an error on the field and leaves
                // the dialog open.
                if (newName.isEmpty()) {
                    nameInput.setError(launcherActivity.getString(2131558742));
                    break;
                } else {
                    // The new name is applied to every entry that relatedEntries returns for the
                    // target, then saved once and the list is refreshed before the dialog is
                    // dismissed.
                    for (Object related : launcherActivity.games.getDiscs((GameEntry) target)) {
                        ((GameEntry) related).name = newName;
                    }
                    launcherActivity.games.saveGames(null, null);
                    launcherActivity.refreshList();
                    ((AlertDialog) payload).dismiss();
                    break;
                }
            case 5:
                GameLibraryView gameLibraryView = (GameLibraryView) owner;
                gameLibraryView.getClass();
                Map.Entry entry = (Map.Entry) payload;
                // The map entry's value is the list index. It is used both to scroll that row to
                // the top and to pick the GameEntry from the target list, so the two lists must
                // share the same order.
                int position = ((Integer) entry.getValue()).intValue();
                ((ListView) source).setSelectionFromTop(position, 0);
                gameLibraryView.select((GameEntry) ((ArrayList) target).get(((Integer) entry.getValue()).intValue()));
                break;
            case 6:
                int pipMode = PipSettingsActivity.FLAGS_NONE;
                PipSettingsActivity pipSettingsActivity = (PipSettingsActivity) owner;
                pipSettingsActivity.getClass();
                String mediaUrl = ((EditText) source).getText().toString().trim();
                // An invalid URL shows an error message in the target view and keeps the dialog
                // open.
                if (!SettingsStorage.isValidMediaUrl(mediaUrl)) {
                    ((TextView) target).setText(2131559115);
                    break;
                } else {
                    ((AlertDialog) payload).dismiss();
                    SessionOptions sessionOptions = pipSettingsActivity.pipSettings;
                    // A new SessionOptions copies the enabled flag, lock flag and title from the
                    // current settings and replaces only the media URL.
                    pipSettingsActivity.saveSettings(new SessionOptions(sessionOptions.isEnabled, sessionOptions.isLocked, sessionOptions.title, mediaUrl));
                    break;
                }
            default:
                ToolsActivity toolsActivity = (ToolsActivity) owner;
                int index = 0;
                // Every tab in the bar is deactivated before the clicked button is activated, so
                // exactly one tab ends up highlighted.
                while (index < toolsActivity.tabBar.getChildCount()) {
                    toolsActivity.tabBar.getChildAt(index).setActivated(false);
                    index++;
                }
                ((Button) source).setActivated(true);
                toolsActivity.contentPanel.removeAllViews();
                // The panel is rebuilt from scratch. Element 1 of payload becomes the heading and
                // target becomes the body text.
                toolsActivity.contentPanel.addView(SettingsTransfer.createLabel(toolsActivity, ((String[]) payload)[1], 26, -854541, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                toolsActivity.contentPanel.addView(SettingsTransfer.createLabel(toolsActivity, (String) target, 14, -4669252, false), SettingsTransfer.createLayoutParams(toolsActivity, -2, 12));
                // Both actions receive the same payload array; ToolsActionTask kinds 2 and 3
                // decide what each one does.
                toolsActivity.addAction(toolsActivity.getString(2131558584), new ToolsActionTask(toolsActivity, (String[]) payload, 2));
                toolsActivity.addAction(toolsActivity.getString(2131559614) + " / " + toolsActivity.getString(2131559615), new ToolsActionTask(toolsActivity, (String[]) payload, 3));
                break;
        }
    }
}
