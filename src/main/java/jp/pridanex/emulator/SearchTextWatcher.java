/*
 * Sends search-box edits to the screen that owns the box, with kind telling which type owner is
 * cast to. Only onTextChanged acts; the before and after callbacks return for every kind. Each
 * branch either stores the new text on the owner or asks the owner to rebuild its view, so owner
 * must have the matching type or the cast throws ClassCastException.
 */
package jp.pridanex.emulator;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.LinkedHashMap;

public final class SearchTextWatcher implements TextWatcher {
    /**
     * Selects the owner type: 0 is GameSettingsActivity, 1 HistoryActivity, 2 GameLibraryView, 3
     * MetadataActivity, 4 PatchesActivity, and any other value SettingsNavigator.
     */
    public final int kind;
    public final Object owner;

    public SearchTextWatcher(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i,
                                        int i2, int i3) {
        switch (this.kind) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int i4 = this.kind;
        Object obj = this.owner;
        switch (i4) {
            case 0:
                LinkedHashMap linkedHashMap = GameSettingsActivity.TITLE_RES_IDS;
                ((GameSettingsActivity) obj).filterSettings();
                return;
            case 1:
                // HistoryActivity stores the text in filter before loadLog runs, so the reload
                // already sees the new query.
                String charSequence2 = charSequence.toString();
                HistoryActivity historyActivity = (HistoryActivity) obj;
                historyActivity.filter = charSequence2;
                historyActivity.loadLog();
                return;
            case 2:
                ((GameLibraryView) obj).refreshGrid();
                return;
            case 3:
                ((MetadataActivity) obj).searchQuery = charSequence.toString();
                return;
            case 4:
                int i6 = PatchesActivity.CODE_NONE;
                ((PatchesActivity) obj).refreshList();
                return;
            default:
                ((SettingsNavigator) obj).render();
                return;
        }
    }
}
