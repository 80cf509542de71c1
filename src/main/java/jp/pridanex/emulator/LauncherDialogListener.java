/*
 * One listener class serves several launcher dialogs: action picks the dialog it belongs to, and i
 * is the index of the clicked item or button. Some branches open further dialogs whose listeners
 * are new instances with another action: menu item 1 leads to action 4, the confirmation in action
 * 2 leads to action 3, and action 5 leads to action 1.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

public final class LauncherDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final LauncherActivity launcher;

    public LauncherDialogListener(LauncherActivity launcher, int action) {
        this.action = action;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        LauncherActivity launcher = this.launcher;
        switch (action) {
            case 0:
                // Item 0 renames the profile: the editor starts with the current display name, and
                // DialogClickListener4 receives it on OK.
                if (i == 0) {
                    EditText editor = new EditText(launcher);
                    editor.setSingleLine(true);
                    editor.setImeOptions(268435456);
                    editor.setText(launcher.libraryView.searchText());

                    new DialogBuilder(launcher).setTitle(2131559431).setView(editor).setPositiveButton(android.R.string.ok,
                            new DialogClickListener4(16, launcher, editor)).setNegativeButton(android.R.string.cancel, null).show();
                } else if (i == 1) {
                    new DialogBuilder(launcher).setTitle(2131559619).setItems(launcher.getResources().getStringArray(2130771972), new LauncherDialogListener(launcher, 4)).setNegativeButton(android.R.string.cancel, null).show();
                } else if (i == 2) {
                    // pendingRefresh is set before refresh runs.
                    launcher.pendingRefresh = true;
                    launcher.refreshList();
                } else if (i == 4) {
                    launcher.startActivity(new Intent(launcher, GameSourcesActivity.class));
                } else if (!launcher.scanning) {
                    launcher.scanning = true;
                    Toast.makeText(launcher, 2131558417, 0).show();
                    launcher.rescanSources(new LauncherTask(launcher, 6));
                }
                break;
            case 1:
                // Snoozes artwork warnings until now plus RETENTION_DAYS[i] days at 86400000 ms
                // per day, so 7 days adds 604800000 ms; Math.addExact throws on overflow instead
                // of wrapping.
                launcher.prefs.edit().putLong("artwork_warning_snoozed_until", Math.addExact(System.currentTimeMillis(), EmulatorUtils.RETENTION_DAYS[i] * 86400000L)).apply();
                launcher.artworkWarnings.clear();
                break;
            case 2: {
                if (i == 0) {
                    // Item 0 opens a document picker for any type with request code 10; the other
                    // choice asks for confirmation first.
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT").setType("*/*");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.addFlags(65);

                    launcher.startActivityForResult(intent, 10);
                } else {
                    new DialogBuilder(launcher).setTitle(2131558635).setMessage(2131558711).setNegativeButton(android.R.string.cancel, null).setPositiveButton(2131558437, new LauncherDialogListener(launcher, 3)).show();
                }
                break;
            }
            case 3: {
                // Tree picker with request code 11.
                launcher.startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE").addFlags(1), 11);
                break;
            }
            case 4:
                // The chosen item index is stored as the sort order, then the library reloads.
                launcher.prefs.edit().putInt("library_sort", i).apply();
                launcher.refreshLibrary();
                break;
            case 5:
                // The dialog is kept in artworkDialog and has LauncherDismissListener attached.
                launcher.artworkDialogShown = true;
                AlertDialog dialog = new DialogBuilder(launcher).setTitle(2131558418).setItems(launcher.getResources().getStringArray(2130771969), new LauncherDialogListener(launcher, 1)).setNegativeButton(android.R.string.cancel, null).create();
                dialog.setOnDismissListener(new LauncherDismissListener(launcher, 0));
                launcher.artworkDialog = dialog;
                dialog.show();
                break;
            default:
                // Any other action opens the artwork settings screen.
                launcher.startActivity(new Intent(launcher, ArtworkSettingsActivity.class));
                break;
        }
    }

}
