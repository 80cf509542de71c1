/*
 * Handles clicks for a GameLibraryView and picks the action by kind: opening an external web page, opening
 * the selected game, clearing the search field, or showing the view-mode picker.
 */
package jp.pridanex.emulator;

import choices.ChoiceMapper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public final class ButtonClickListener2 implements View.OnClickListener {
  public final int kind;
  public final GameLibraryView owner;

  public ButtonClickListener2(final GameLibraryView owner, final int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(final View view) {
    switch (this.kind) {
      case 0:
        View donationButton = this.owner;
        donationButton.getClass();
        // When no installed app handles the VIEW intent, a short toast is shown instead of the
        // exception escaping.
        try {
          donationButton
              .getContext()
              .startActivity(
                  new Intent(
                      "android.intent.action.VIEW",
                      Uri.parse("https://donate.example/project")));
        } catch (ActivityNotFoundException ignored) {
          Toast.makeText(donationButton.getContext(), R.string.link_no_browser, Toast.LENGTH_SHORT)
              .show();
        }
        return;
      case 1:
        GameEntry selectedGame = this.owner.selectedGame;
        // Does nothing when no game is selected.
        if (selectedGame != null) {
          this.owner.settingsManager.launchGame(selectedGame);
        }
        return;
      case 2:
        EditText searchField = this.owner.searchField;
        // Focus returns to the cleared field so typing can resume at once.
        searchField.setText("");
        searchField.requestFocus();
        return;
      default:
        // The current view mode is mapped to its list index so it appears checked. A pick is
        // handled by CancelClickListener2 with code 8.
        GameLibraryView hintRow = this.owner;
        hintRow.getClass();
        (new DialogBuilder(hintRow.getContext()))
            .setTitle(R.string.viewmode)
            .setSingleChoiceItems(
                hintRow.getResources().getStringArray(R.array.viewoptions),
                ChoiceMapper.ordinal(hintRow.viewMode),
                new CancelClickListener2(8, hintRow))
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }
  }
}
