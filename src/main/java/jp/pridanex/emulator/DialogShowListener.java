/*
 * Finishes setting up an AlertDialog once it is shown, using kind to decide which activity owns it
 * and how input and view are cast. Button listeners are attached here because AlertDialog creates
 * its buttons only on show. A listener set directly on a button replaces the default one that
 * would dismiss the dialog on every click.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object owner;
    public final AlertDialog dialog;
    public final Object input;
    public final Object view;

    public DialogShowListener(final Object owner,
                              final AlertDialog dialog,
                              final Object input,
                              final Object view,
                              final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.dialog = dialog;
        this.input = input;
        this.view = view;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        final var innerView = view;
        final var innerInput = input;
        final var activity = owner;
        switch (kind) {
            // Kind 1 replaces the buttons with a single cancel button. It routes controller motion
            // events and window focus changes on the decor view to handlers that share the same
            // TextView.
            case 1: {
                final var win = (ControllerShortcutsActivity) activity;
                DialogUtils.bindDialogChoices(dialog, new int[]{android.R.drawable.ic_menu_close_clear_cancel}, new Runnable[]{new DialogAction(dialog, 0)}, new String[]{win.getString(android.R.string.cancel)}, new boolean[]{true});
                final var window = dialog.getWindow();
                final var root = window.getDecorView();
                root.setOnGenericMotionListener(new ControllerMotionListener(dialog, (TextView) innerView, win, (OverlayToggle) innerInput));
                root.getViewTreeObserver().addOnWindowFocusChangeListener(new ShortcutFocusListener(win, (TextView) innerView));
                break;
            }
            // Kind 2 treats view as a GameEntry instead of a TextView.
            case 2: {
                final var changer = (LauncherActivity) activity;
                final var button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new MultiClickListener(changer, (EditText) innerInput, (GameEntry) innerView, dialog, 4));
                break;
            }
            case 0: {
                final var profiles = (AndroidProfiles) activity;
                final var hasAccess = profiles.hasAccess();
                // Without access, the dialog is closed before any listener is attached.
                if (!hasAccess) {
                    dialog.dismiss();
                    break;
                }
                final EditText textView;
                textView = (EditText) innerInput;
                final var button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Unlike the other kinds, this MultiClickListener call passes the dialog before
                // the view.
                button.setOnClickListener(new MultiClickListener(profiles, textView, dialog, (TextView) innerView, 0));
                textView.requestFocus();
                dialog.getWindow().setSoftInputMode(21);
                break;
            }

            // Every kind other than 0, 1 and 2 lands here and expects the owner to be a
            // PipSettingsActivity.
            default: {
                final var archiver = (PipSettingsActivity) activity;
                final var button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(new MultiClickListener(archiver, (EditText) innerInput, (TextView) innerView, dialog, 6));
            }
        }
    }
}
