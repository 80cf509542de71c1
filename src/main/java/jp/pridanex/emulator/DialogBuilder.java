/*
 * The AlertDialog.Builder every screen uses. It keeps whether the dialog may be cancelled and the
 * listener of a plain item list, and on create() hooks a DialogStyleListener onto the dialog's
 * window so that, once attached, the dialog is restyled as a full page (background, button row,
 * list style) and plain item clicks go through ListItemClickListener. Keys reach the dialog through
 * a KeyDispatchListener that wraps the key listener the builder was given.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.ListAdapter;

public class DialogBuilder extends AlertDialog.Builder {
    public boolean cancelable = true;
    public boolean itemClickEnabled;
    public DialogInterface.OnClickListener itemClickListener;
    public DialogInterface.OnKeyListener keyListener;

    public DialogBuilder(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Dialog_Alert);
    }

    @Override
    public AlertDialog.Builder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return super.setCancelable(cancelable);
    }

    @Override
    public AlertDialog.Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        keyListener = onKeyListener;
        return super.setOnKeyListener(onKeyListener);
    }

    @Override
    public AlertDialog.Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
        itemClickEnabled = true;
        itemClickListener = listener;
        return super.setItems(itemsId, listener);
    }

    @Override
    public AlertDialog.Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        itemClickEnabled = true;
        itemClickListener = listener;
        return super.setItems(items, listener);
    }

    @Override
    public AlertDialog.Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        itemClickEnabled = true;
        itemClickListener = listener;
        return super.setAdapter(adapter, listener);
    }

    @Override
    public AlertDialog.Builder setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
        itemClickEnabled = true;
        itemClickListener = listener;
        return super.setCursor(cursor, listener, labelColumn);
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        dialog.setOnKeyListener(new KeyDispatchListener(dialog, keyListener));
        dialog.getWindow().getDecorView().addOnAttachStateChangeListener(
                new DialogStyleListener(this, dialog, itemClickEnabled, itemClickListener));
        return dialog;
    }
}
