/*
 * Draws one tile for a GameEntry in the host library grid. The tile has a centered label with the
 * first character of the game's name, an image over it that host.slotBinder fills, a badge shown
 * when the entry is pinned, and an action button. A stroke border is drawn in the foreground while
 * the tile is selected, focused or pressed. The constructor builds the child views once, and bind
 * is called for each entry the tile shows, so one view can be reused across entries. onMeasure
 * forces a tall tile and sizes both overlay buttons from the measured width.
 */
package jp.pridanex.emulator;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class ProfileSlotView extends FrameLayout {
    /**
     * Set only by bind, and the action button's click listener reads it when clicked, so the tile
     * must be bound before that button is used.
     */
    public GameEntry slot;
    public final GameLibraryView host;
    public final TextView label;
    public final ImageView image;
    public final ImageView badge;
    public final ImageButton actionButton;

    public ProfileSlotView(GameLibraryView host) {
        super(host.getContext());
        this.host = host;
        setTag(R.id.preference_key, 2131559148);
        setBackgroundColor(0xff245232);

        label = host.makeLabel(Gravity.CENTER, "");
        label.setGravity(Gravity.CENTER);
        label.setPadding(host.scaledPx(6.0f), host.scaledPx(6.0f), host.scaledPx(6.0f), host.scaledPx(6.0f));
        addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(image, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        badge = new ImageView(getContext());
        badge.setImageResource(R.drawable.ic_pin_filled);
        // The badge is marked unimportant for accessibility, so screen readers skip it and rely on
        // the tile's own content description.
        badge.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        addButton(badge, 3);

        actionButton = new ImageButton(getContext());
        actionButton.setImageResource(R.drawable.ic_chip_close);
        actionButton.setContentDescription(getContext().getString(R.string.settings_profile_slot_remove_action));
        // Removes the bound entry's displayId from host.pins. slot is read when the click happens,
        // not when the listener is made, so the listener follows later bind calls.
        actionButton.setOnClickListener(view -> host.pins.remove(slot.displayId()));
        // Keeps the action button from taking focus itself, so focus stays with the tile and its
        // border.
        actionButton.setFocusable(false);
        actionButton.setTag(R.id.preference_key, R.string.settings_profile_action_content_description);
        addButton(actionButton, 5);

        // One stroke-only drawable, whose stroke is host.scaledPx(2.0f) wide, serves the selected,
        // focused and pressed states.
        final StateListDrawable border = new ButtonStateDrawable();
        final GradientDrawable raised = new GradientDrawable();
        raised.setColor(0);
        raised.setStroke(this.host.scaledPx(2.0f), 0xffffffff);
        border.addState(new int[] {android.R.attr.state_selected}, raised);
        border.addState(new int[] {android.R.attr.state_focused}, raised);
        border.addState(new int[] {android.R.attr.state_pressed}, raised);
        setForeground(border);
    }

    public final void bind(GameEntry game) {
        // Compared by reference before slot is overwritten. Only a different entry object clears
        // the image, so binding the same entry again keeps artwork already shown.
        boolean changedSlot = slot != game;
        slot = game;
        // Tapping the tile asks host to load this entry. The action button's bound action opens
        // the pinned-profile context menu and runs its pin item, or the menu's first item when
        // that id is absent.
        AccessibilityUtil.bindAction(this, game.uuid, () -> host.loadSlot(game));
        AccessibilityUtil.bindAction(actionButton, game.uuid, () -> {
            Menu menu = host.pinnedProfileContextMenu(game, false);
            MenuItem first = menu.findItem(R.id.profile_pin_context_pin);
            if (first == null) {
                first = menu.getItem(0);
            }
            menu.performIdentifierAction(first.getItemId(), 0);
        });

        if (changedSlot) {
            // Drops artwork left from the previous entry and shows the letter label until
            // host.slotBinder.bindViews supplies an image for the new one.
            image.setImageDrawable(null);
            label.setVisibility(View.VISIBLE);
        }
        // An empty name shows "?"; otherwise the first char is shown, so "Halo" gives "H".
        label.setText(game.name.isEmpty() ? "?" : game.name.substring(0, 1));
        badge.setVisibility(host.pins.contains(game.displayId()) ? View.VISIBLE : View.GONE);
        actionButton.setContentDescription(getContext().getString(R.string.settings_profile_slot_remove_action)
                + ": " + game.name);
        setContentDescription(getContext().getString(R.string.settings_profile_slot_content_description, game.name));
        host.gameIcons.bind(game, image, label);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // In TV mode the overlay buttons take 22% of the width; otherwise they are 48dp, capped at
        // half the width. Both paths are floored at 1px. For example, TV width 200 gives
        // buttonAxis 44.
        int buttonAxis = TvDisplayController.isTvMode(getContext())
                ? Math.max(1, Math.round(width * 0.22f))
                : Math.min(SettingsTransfer.dpToPx(getContext(), 48.0f), Math.max(1, width / 2));
        // The icon is 48% of the button in TV mode and a fixed 20dp otherwise. Continuing the TV
        // example, round(44 * 0.48) = round(21.12) = 21.
        int iconAxis = TvDisplayController.isTvMode(getContext())
                ? Math.max(1, Math.round(buttonAxis * 0.48f))
                : SettingsTransfer.dpToPx(getContext(), 20.0f);
        // Splits the spare space evenly to center the icon: (44 - 21) / 2 = 11. If the icon is
        // larger than the button, for example a non-TV width of 60px where 48dp is 96px and 20dp
        // is 40px (buttonAxis 30), the max keeps the padding at 0 instead of -5.
        int iconPadding = Math.max(0, (buttonAxis - iconAxis) / 2);
        for (View overlay : new View[] {badge, actionButton}) {
            // The layout params are changed before super.onMeasure, so the new button sizes take
            // effect in this same measure pass; the 48dp sizes from addButton hold only until the
            // first measure.
            ViewGroup.LayoutParams params = overlay.getLayoutParams();
            params.width = params.height = buttonAxis;
            overlay.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        // Height is always width × 1.44, rounded and passed as EXACTLY, which ignores the parent's
        // height spec; width 100 gives 144.
        int height = Math.round(width * 1.44f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * Gives the button an 8dp-inset background and an initial 48dp square, with the given gravity
     * combined with TOP so both overlays sit on the top edge. onMeasure later resizes it.
     */
    private void addButton(ImageView button, int gravity) {
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackground(new InsetDrawable(
                SettingsTransfer.createBackground(getContext(), 0xf0122119),
                SettingsTransfer.dpToPx(getContext(), 8.0f)));
        addView(button, new FrameLayout.LayoutParams(
                SettingsTransfer.dpToPx(getContext(), 48.0f),
                SettingsTransfer.dpToPx(getContext(), 48.0f),
                gravity | Gravity.TOP));
    }
}
