/*
 * Handles action 3 from the launcher's search field: it hides the soft keyboard and moves focus to
 * the games list.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public final class SearchEditorActionListener implements TextView.OnEditorActionListener {
    public final GameLibraryView host;
    public final LauncherActivity activity;
    public SearchEditorActionListener(GameLibraryView host, LauncherActivity activity) {
        this.host = host;
        this.activity = activity;
    }
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Editor actions other than 3 are not consumed, so the field's default handling still
        // applies.
        if (actionId != 3) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable, the keyboard step is skipped. A missing
        // games list is skipped the same way, and the action still counts as handled.
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.host.searchField.getWindowToken(), 0);
        }
        View list = this.host.findViewById(R.id.games_list);
        if (list != null) {
            list.requestFocus();
        }
        return true;
    }
}
