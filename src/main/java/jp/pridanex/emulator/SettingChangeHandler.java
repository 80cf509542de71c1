/*
 * The text editor of a touch control property row (ControlSettings.SettingDropdown, kind 1): while
 * the row is being edited it shows a dialog titled with the row's label and an input holding the
 * pending value. Typing updates the pending value; OK commits it through edit, Cancel or back
 * drops it through cancel. Leaving the composition closes the dialog.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class SettingChangeHandler implements functions.ControllerFileCallback {
    public final Context context;
    public final String text;
    public final D.l0_2 value;
    public final CancelEditAction cancel;
    public final SettingEditAction edit;
    public final int kind;

    public SettingChangeHandler(Context context, String text, D.l0_2 value, CancelEditAction cancel, SettingEditAction edit, int kind) {
        this.context = context;
        this.text = text;
        this.value = value;
        this.cancel = cancel;
        this.edit = edit;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object scope) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        Object pending = value.getValue();
        input.setText(pending == null ? "" : pending.toString());
        input.setSelection(input.getText().length());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                value.setValue(s.toString());
            }
        });
        boolean[] settled = {false};
        AlertDialog dialog = new DialogBuilder(context)
                .setTitle(text)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    settled[0] = true;
                    edit.a();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(d -> {
                    if (!settled[0]) {
                        settled[0] = true;
                        cancel.invoke();
                    }
                })
                .create();
        dialog.show();
        return (D.J_2) () -> {
            settled[0] = true;
            dialog.dismiss();
        };
    }
}
