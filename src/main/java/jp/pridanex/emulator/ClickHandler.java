/*
 * One click listener with two modes fixed by the constructor used. The constructor also fixes
 * which types owner, item and view hold, and onClick casts them back to match. In carousel mode a
 * click on the already selected game opens it. In metadata mode a click shows a confirmation
 * dialog, and its positive button hands position, layout and button to a DialogChoiceListener.
 */
package jp.pridanex.emulator;

import android.view.View;
import android.widget.Button;

/**
 * Click handler: selects a carousel game or opens the already selected one, or asks for
 * confirmation before a metadata removal.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final int position;
    public final Object item;
    public final View view;

    public ClickHandler(PendingBundle owner, GameEntry game, CarouselRecyclerView recycler, int position) {
        this.kind = 0;
        this.owner = owner;
        this.item = game;
        this.view = recycler;
        this.position = position;
    }

    public ClickHandler(MetadataActivity owner, int position, SidebarLayout layout, Button removeButton) {
        this.kind = 1;
        this.owner = owner;
        this.position = position;
        this.item = layout;
        this.view = removeButton;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                GameLibraryView library = ((PendingBundle) owner).owner;
                GameEntry selected = library.selectedGame;
                GameEntry clickedGame = (GameEntry) item;
                // This is an identity check: the clicked entry must be the same object as the
                // selection, not merely an equal one.
                if (selected == clickedGame) {
                    library.settingsManager.launchGame(clickedGame);
                } else {
                    // The selection is updated before the carousel is called with this item's
                    // position.
                    library.select(clickedGame);
                    ((CarouselRecyclerView) this.view).d0(position);
                }
                return;
            }
            default: {
                MetadataActivity metadataActivity = (MetadataActivity) owner;
                // Cancel only dismisses the dialog; only the positive button, labelled with the
                // dialog title, goes ahead.
                new DialogBuilder(metadataActivity).setTitle(R.string.profiles_remove_dialog_title)
                        .setMessage(R.string.profiles_remove_dialog_message)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.profiles_remove_dialog_title, new DialogChoiceListener(metadataActivity, position, (SidebarLayout) item, (Button) view)).show();
                return;
            }
        }
    }
}
