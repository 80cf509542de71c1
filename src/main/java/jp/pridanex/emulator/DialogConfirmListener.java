/*
 * Handles a dialog button press in one of two ways chosen by kind. It either runs a path-based
 * action once in the background, or saves the text of an EditText as a credential.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object holder;
    public final Object owner;
    public final Object path;
    public final Object input;

    public DialogConfirmListener(final Object holder, final Object owner, final Object path, final Object input, final int kind) {
        this.kind = kind;
        this.holder = holder;
        this.owner = owner;
        this.path = path;
        this.input = input;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final var proceed = holder;
        final var deleteProfile = input;
        final var path = this.path;
        final var activity = owner;
        switch (kind) {
            case 0 -> {
                final var confirmationBox = (boolean[]) proceed;
                // confirmationBox[0] is shared with the caller and set before the work is queued,
                // so later clicks are ignored. The dialog stays non-cancelable while
                // ActionRunnable3 runs on GameSettings.executor.
                if (!confirmationBox[0]) {
                    confirmationBox[0] = true;
                    DialogUtils.setDialogCancelable((AlertDialog) dialog, false);
                    GameSettings.executor.execute(new BackgroundTaskRunnable((Activity) activity, (String) path, which, confirmationBox, dialog, (Runnable) deleteProfile, 0));
                }
            }
            default -> {
                // In this kind, owner is the CredentialStore, path is the Provider, and holder is
                // the activity used for the failure toast.
                final var provider = (CredentialStore) activity;
                final var save = (MetadataProvider) path;
                final var keyField = (EditText) input;
                final var activity3 = (ArtworkSettingsActivity) proceed;
                try {
                    provider.putCredential(save, keyField.getText().toString());
                } catch (final Exception e) {
                    // Any exception from putCredential is reported only through this long toast.
                    Toast.makeText(activity3, R.string.artwork_sgdb_token_failed_to_save, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
