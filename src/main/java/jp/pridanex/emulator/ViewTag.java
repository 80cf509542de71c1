/*
 * The helper a search field carries under its search_input_frame tag. supplier gives the names the
 * field searches; when the keyboard's action key is pressed, a query that starts exactly one of
 * those names (ignoring case) is completed to it, and the soft keyboard closes.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

public final class ViewTag implements TextView.OnEditorActionListener {
    public final EditText field;
    public Supplier supplier;

    public ViewTag(EditText field) {
        this.field = field;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_UP) {
            return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        }
        String query = field.getText().toString().trim().toLowerCase(Locale.ROOT);
        Object names = supplier == null ? null : supplier.get();
        if (!query.isEmpty() && names instanceof List) {
            String match = null;
            for (Object name : (List<?>) names) {
                if (name instanceof String && ((String) name).toLowerCase(Locale.ROOT).startsWith(query)) {
                    if (match != null && !match.equals(name)) {
                        match = null;
                        break;
                    }
                    match = (String) name;
                }
            }
            if (match != null) {
                field.setText(match);
                field.setSelection(match.length());
            }
        }
        InputMethodManager imm = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
        return true;
    }
}
