/*
 * Builds the rows of a string ArrayAdapter shared by several screens, with a mode fixed at
 * construction. The mode decides both the styling in getView and whether rows can be disabled. The
 * controller-shortcuts constructor always sets mode 0 and the launcher constructor mode 2, while
 * the general constructor takes any mode. Each styling branch casts the owner to the activity type
 * tied to its mode, so owner and mode must match or a ClassCastException follows. Mode 2 reads the
 * launcher's menuLocked flag at every call, so enabled state is recomputed whenever the list
 * rebinds its rows.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/// Builds list rows for several screens.
///
/// The mode selects the row styling of the screen that owns the adapter.
public final class ConfigurableListAdapter extends ArrayAdapter<String> {
    /**
     * Mode 0 styles controller-shortcut rows, 1 game-settings rows, 2 launcher-menu rows, and any
     * other value patches rows.
     */
    public final int mode;
    public final TvAwareActivity owner;

    /// Creates an adapter with the framework's activated-list layout.
    ///
    /// The caller chooses the row styling through the mode.
    public ConfigurableListAdapter(TvAwareActivity owner, Context context, ArrayList<String> items, int mode) {
        super(context, android.R.layout.simple_list_item_activated_1, items);
        this.mode = mode;
        this.owner = owner;
    }

    /// Creates the controller shortcut adapter with the framework's
    /// single-choice layout.
    public ConfigurableListAdapter(ControllerShortcutsActivity owner, Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
        this.mode = 0;
        this.owner = owner;
    }

    /// Creates the launcher menu adapter with the framework's single-line item
    /// layout.
    public ConfigurableListAdapter(LauncherActivity owner, Context context, String[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.mode = 2;
        this.owner = owner;
    }

    /// Applies the owning screen's row styling to the framework-supplied view.
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        switch (this.mode) {
            case 0 -> {
                // The cast holds because the framework's simple list item layouts are single
                // TextViews; super.getView inflates a new row or rebinds the recycled one.
                TextView row = (TextView) super.getView(position, view, parent);
                row.setTextColor(-854541);
                row.setTextSize(16.0F);
                ControllerShortcutsActivity activity = (ControllerShortcutsActivity) this.owner;
                // Sizes are converted from dp to pixels against the owning activity, so rows keep
                // their physical size on every screen density.
                row.setMinHeight(SettingsTransfer.dpToPx(activity, 64.0F));
                row.setPadding(SettingsTransfer.dpToPx(activity, 16.0F), SettingsTransfer.dpToPx(activity, 10.0F), SettingsTransfer.dpToPx(activity, 16.0F), SettingsTransfer.dpToPx(activity, 10.0F));
                SettingsTransfer.setRowBackground(row, -14396878);
                // Position indexes OverlayToggle.values(), so the item list must follow that
                // enum's order and be no longer than it. A longer list throws
                // ArrayIndexOutOfBoundsException.
                AccessibilityUtil.bindAction(row, OverlayToggle.values()[position].key, null);
                return row;
            }
            case 1 -> {
                TextView row = (TextView) super.getView(position, view, parent);
                row.setTextSize(15.0F);
                row.setTextColor(-854541);
                row.setMinHeight(SettingsTransfer.dpToPx((GameSettingsActivity) this.owner, 48.0F));
                SettingsTransfer.setRowBackground(row, -14396878);
                return row;
            }
            case 2 -> {
                View row = super.getView(position, view, parent);
                // Recycled rows keep their previous enabled state and alpha, so both are reset on
                // every bind. Disabled rows are drawn at half opacity.
                row.setEnabled(isEnabled(position));
                row.setAlpha(isEnabled(position) ? 1.0F : 0.5F);
                return row;
            }
            default -> {
                TextView row = (TextView) super.getView(position, view, parent);
                row.setTextColor(-854541);
                row.setTextSize(14.0F);
                row.setMinHeight(SettingsTransfer.dpToPx((PatchesActivity) this.owner, 48.0F));
                SettingsTransfer.setRowBackground(row, -14396878);
                return row;
            }
        }
    }

    /// While the launcher menu is locked only its first entry stays enabled.
    @Override
    public boolean isEnabled(int position) {
        if (this.mode == 2) {
            // Example: with menuLocked true, position 0 gives true and position 3 gives false.
            // With it false, every position gives true.
            return position == 0 || !((LauncherActivity) this.owner).menuLocked;
        }
        return super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        if (this.mode == 2) {
            // This must agree with isEnabled. While the menu is locked at least one row is
            // disabled, so this reports false and the list checks each row through isEnabled.
            return !((LauncherActivity) this.owner).menuLocked;
        }
        return super.areAllItemsEnabled();
    }
}
