/*
 * Lists the controller shortcut bound to each OverlayToggle, either globally or for one title, and
 * lets the user capture, save or clear a button combination. A capture dialog sends each
 * controller key event to updateRow, which tracks one controller's held buttons in browseState.
 * Once every button is released, findConflict checks the two or three chosen buttons against
 * lookup.files before the user is asked to confirm. Loading and saving go through runJob, which
 * sets busy and runs a Job on GameSettings.EXECUTOR; while busy, the menu, key actions and back
 * navigation are blocked. Any input device change throws away a half-captured combination.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.StringJoiner;

public final class ControllerShortcutsActivity extends TvAwareActivity implements InputManager.InputDeviceListener {
    /**
     * Value of titleId when no numeric title_id extra is given. Zero selects global mode, which
     * changes the header text, the menu entries and what X and Y do.
     */
    public static final int DEFAULT_CODE;
    public SettingsStorage settings;
    public RecommendedSettingsManager manager;
    public ListView listView;
    public SidebarLayout sidebar;
    public TextView statusView;
    public android.hardware.input.InputManager inputManager;
    /**
     * The capture dialog currently open; updateRow ignores calls that carry any other dialog
     * instance.
     */
    public AlertDialog dialog;
    public BrowseState browseState;
    public jp.pridanex.emulator.LookupResult lookup;
    public final HashMap pending = new HashMap();
    public int titleId;
    /**
     * Set by runJob. While true, menu entries are disabled and new jobs, saves, clears and back
     * presses are ignored.
     */
    public boolean busy;
    /**
     * Set in onDestroy so that runJob starts no job once the activity is gone.
     */
    public boolean destroyed;

    static {
        DEFAULT_CODE = 0;
    }

    /**
     * Maps a controller keycode to the label shown in combinations, with the select button shown
     * as Back. Any other keycode throws, so callers must pass only these keys.
     */
    public static String buttonLabel(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return "↑";

            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "↓";

            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "←";

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "→";

            case KeyEvent.KEYCODE_BUTTON_A:
                return "A";

            case KeyEvent.KEYCODE_BUTTON_B:
                return "B";

            case KeyEvent.KEYCODE_BUTTON_X:
                return "X";

            case KeyEvent.KEYCODE_BUTTON_Y:
                return "Y";

            case KeyEvent.KEYCODE_BUTTON_L1:
                return "LB";

            case KeyEvent.KEYCODE_BUTTON_R1:
                return "RB";

            case KeyEvent.KEYCODE_BUTTON_L2:
                return "LT";

            case KeyEvent.KEYCODE_BUTTON_R2:
                return "RT";

            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return "LS";

            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return "RS";

            case KeyEvent.KEYCODE_BUTTON_START:
                return "Start";

            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return "Back";

            default:
                throw new IllegalArgumentException("Unsupported controller button");
        }
    }

    /**
     * Joins labels in list order with " + ", so [BUTTON_A, BUTTON_X] gives "A + X".
     */
    public static String joinLabels(java.util.List items) {
        java.util.StringJoiner joiner = new StringJoiner(" + ");
        for (int item = 0; item != items.size(); item++) {
            joiner.add(buttonLabel(((Integer) items.get(item)).intValue()));
        }
        return joiner.toString();
    }

    /**
     * Runs the capture state machine for each key event and refreshes the text. browseState.page
     * codes are: 1 after a reset, 2 collecting, 3 complete, 4 more than three buttons, 5 a second
     * controller, 6 fewer than two buttons. Only 3 leaves the dialog; the others just set text.
     */
    public final void updateRow(
            OverlayToggle selected,
            AlertDialog dialog,
            TextView text,
            int controllerId,
            int keyCode,
            boolean down) {
        if (this.dialog != dialog) {
            return;
        }
        BrowseState state = browseState;
        if (state == null) {
            return;
        }

        int page = state.page;

        // Unsupported keys and input without a controller only refresh the text.
        if (BindingEntry.validButtons.contains(keyCode) && controllerId >= 0) {
            // The first press after all keys are up starts a new combination, dropping the
            // previous result and the controller binding.
            if (down && state.seenIds.isEmpty()) {
                state.position = -1;
                state.seenIds.clear();
                state.loaded = false;
                state.items = Collections.emptyList();
                state.page = 1;
            }

            // The first controller to press a key owns the capture; a release that arrives while
            // no controller owns it leaves the state alone.
            if (state.position < 0 && down) {
                state.position = controllerId;
            }

            if (state.position < 0) {
                page = state.page;
            } else if (state.position != controllerId) {
                state.page = 5;
                page = 5;
            } else {
                if (down) {
                    state.seenIds.add(keyCode);
                    // A fourth held button marks the capture as over the limit. It stays that way
                    // until every key is up, so releasing some buttons cannot turn it back into a
                    // valid pair.
                    if (state.seenIds.size() > 3) {
                        state.loaded = true;
                        state.page = 4;
                    } else if (!state.loaded) {
                        // items keeps the largest set held at one time, sorted by keycode.
                        // Pressing A then B gives [A,B]; releasing A and pressing X gives {B,X},
                        // which is no larger, so items stays [A,B].
                        if (state.seenIds.size() > state.items.size()) {
                            state.items = new java.util.ArrayList(state.seenIds);
                            Collections.sort(state.items);
                        }

                        state.page = 2;
                    }
                } else {
                    state.seenIds.remove(keyCode);
                    // Only the release of the last held key decides the outcome. Over the limit
                    // gives 4 and clears the capture, fewer than two recorded keys gives 6, and
                    // anything else gives 3.
                    if (state.seenIds.isEmpty()) {
                        page = state.loaded ? 4 : (state.items.size() < 2 ? 6 : 3);
                        state.page = page;
                        if (state.loaded) {
                            state.position = -1;
                            state.loaded = false;
                            state.items = Collections.emptyList();
                        }
                    }
                }

                page = state.page;
            }
        }

        // A complete capture closes the dialog and shows either a confirmation or the conflict
        // message. browseState keeps the keys until the next first press resets them.
        if (page == 3) {
            BrowseState finalState = browseState;
            java.util.List keys = Collections.unmodifiableList(new ArrayList(finalState.items));

            dialog.dismiss();
            String conflict = findConflict(selected, keys);
            if (conflict.isEmpty()) {
                new DialogBuilder(this)
                        .setTitle(selected.labelResId)
                        .setMessage(getString(R.string.controller_shortcuts_confirm_save, joinLabels(keys)))
                        .setPositiveButton(
                                R.string.dialog_confirm,
                                new DialogClickListener3(this, selected, keys, 6))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } else {
                new DialogBuilder(this)
                        .setTitle(R.string.controls_controller_shortcuts)
                        .setMessage(conflict)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        } else {
            if (page == 4) {
                text.setText(getString(R.string.controller_shortcuts_dialog_limit));
                return;
            }
            if (page == 5) {
                text.setText(getString(R.string.controller_shortcuts_dialog_one_controller));
                return;
            }
            if (page == 6) {
                text.setText(getString(R.string.controller_shortcuts_dialog_too_few));
                return;
            }
            // Otherwise the text lists the recorded keys, or shows the waiting prompt if none are
            // recorded yet.
            BrowseState draftState = browseState;
            if (!Collections.unmodifiableList(new ArrayList(draftState.items)).isEmpty()) {
                BrowseState draftState2 = browseState;
                text.setText(joinLabels(Collections.unmodifiableList(new ArrayList(draftState2.items))));
            } else {
                text.setText(getString(R.string.controller_shortcuts_dialog_waiting));
            }
        }
    }

    public final void openSelectedToggle() {
        if (busy || lookup == null || sidebar.isMenuOpen()) {
            return;
        }

        int selected = listView.getSelectedItemPosition();
        // The list position indexes OverlayToggle.values() directly, so rows must follow the enum
        // order. With no selection the position is negative and nothing happens.
        if (selected >= 0 && selected < OverlayToggle.values().length) {
            showActions(OverlayToggle.values()[selected]);
        }
    }

    /**
     * Returns the message to show, or an empty string when the keys may be saved. Any count
     * outside two to three, four included, gets the too-few text. Entries for the same action are
     * skipped because saving replaces them.
     */
    public final String findConflict(OverlayToggle toggle, java.util.Collection keys) {
        if (keys.size() < 2 || keys.size() > 3) {
            return getString(R.string.controller_shortcuts_dialog_too_few);
        }

        BindingEntry shortcut = new BindingEntry(toggle.key, keys);
        for (BindingEntry entry : (List<BindingEntry>) lookup.files) {
            if (!entry.action.equals(toggle.key) && BindingEntry.conflicts(shortcut, entry)) {
                return getString(
                        R.string.controller_shortcuts_conflict,
                        getString(OverlayToggle.fromKey(entry.action).labelResId));
            }
        }

        return "";
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Dialogs and an open sidebar menu get normal key handling. Otherwise only A, X and Y are
        // consumed, on both press and release, and they act only on a release that is not canceled
        // and not busy.
        if (DialogStack.hasDialogs(this) || sidebar == null || sidebar.isMenuOpen()) {
            return super.dispatchKeyEvent(event);
        }

        int action = event.getKeyCode();
        if (action != KeyEvent.KEYCODE_BUTTON_A
                && action != KeyEvent.KEYCODE_BUTTON_X
                && action != KeyEvent.KEYCODE_BUTTON_Y) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && !busy) {
            if (action == KeyEvent.KEYCODE_BUTTON_A) {
                // A walks up from the focused view looking for a list_item row and clicks the
                // focused view if it is enabled and clickable. With no such row, or no focus at
                // all, the selected toggle's actions open.
                View focused = getCurrentFocus();
                View row = focused;

                while (row != null) {
                    if (row.getId() == R.id.list_item) {
                        if (focused.isEnabled() && focused.isClickable()) {
                            focused.performClick();
                        }

                        return true;
                    }

                    row = row.getParent() instanceof View ? (View) row.getParent() : null;
                }

                openSelectedToggle();
                return true;
            }

            // For a title, X opens the delete-all confirmation and Y the single delete one. In
            // global mode, X opens the single delete confirmation and Y does nothing.
            if (action == KeyEvent.KEYCODE_BUTTON_X) {
                confirmClear(titleId != 0);
            } else if (titleId != 0) {
                confirmClear(false);
            }
        }

        return true;
    }

    /**
     * Offers capture, clear current and clear all; the chosen index and the toggle go to
     * DialogClickListener4.
     */
    public final void showActions(OverlayToggle selected) {
        String[] options =
                new String[] {
                    getString(R.string.controller_shortcuts_capture),
                    getString(R.string.controller_shortcuts_clear_current),
                    getString(R.string.controller_shortcuts_clear_all)
                };
        new DialogBuilder(this)
                .setTitle(selected.labelResId)
                .setItems(
                        options,
                        new DialogClickListener4(8, this, selected))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public final void showMenu() {
        if (sidebar == null) {
            return;
        }
        // Global mode gets three entries and title mode four. Icons, labels, actions and enabled
        // are parallel arrays, so each index must line up across all of them.
        int[] icons;
        if (titleId == 0) {
            icons = new int[] {R.drawable.ic_fluent_arrow_sync_24_regular, R.drawable.ic_fluent_reset_24_regular, R.drawable.ic_fluent_delete_24_regular};
        } else {
            icons = new int[] {R.drawable.ic_fluent_arrow_sync_24_regular, R.drawable.ic_fluent_reset_24_regular, R.drawable.ic_fluent_delete_24_regular, R.drawable.ic_fluent_delete_16_regular};
        }
        String[] labels;
        Runnable[] actions;
        if (titleId == 0) {
            labels = new String[] {getString(R.string.controller_shortcuts_menu_reload), getString(R.string.controller_shortcuts_menu_reset), getString(R.string.controller_shortcuts_menu_delete)};
            actions = new Runnable[] {new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 0), new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 1), new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 2)};
        } else {
            labels = new String[] {getString(R.string.controller_shortcuts_menu_reload), getString(R.string.controller_shortcuts_menu_reset), getString(R.string.controller_shortcuts_menu_delete_all), getString(R.string.controller_shortcuts_menu_delete)};
            actions = new Runnable[] {new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 0), new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 1), new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 3), new jp.pridanex.emulator.ControllerShortcutsRunnable(this, 4)};
        }

        boolean[] enabled = new boolean[icons.length];
        Arrays.fill(enabled, !busy);
        // Every entry is disabled while busy, and the first one also stays disabled while lookup
        // is null.
        enabled[0] = !busy && lookup != null;
        sidebar.setItems(icons, labels, actions, enabled);
    }

    /**
     * all selects the delete-all wording; otherwise the message depends on whether a title is
     * open.
     */
    public final void confirmClear(boolean all) {
        if (busy || lookup == null) {
            return;
        }
        new DialogBuilder(this)
                .setTitle(
                        all
                                ? R.string.controller_shortcuts_menu_delete_all
                                : R.string.controller_shortcuts_menu_delete)
                .setMessage(
                        all
                                ? R.string.controller_shortcuts_clear_all_confirm
                                : (titleId != 0
                                        ? R.string.controller_shortcuts_clear_confirm_title
                                        : R.string.controller_shortcuts_clear_confirm_global))
                .setPositiveButton(
                        R.string.controller_shortcuts_clear,
                        new ShortcutClickListener(this, all))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Builds the full replacement list: entries for other actions are kept and entries for this
     * action are dropped. A new entry is added only for a non-empty key set, so passing no keys
     * removes the toggle's shortcut.
     */
    public final void saveShortcut(OverlayToggle selected, java.util.Collection keys) {
        if (busy || lookup == null) {
            return;
        }

        List shortcuts = new ArrayList();
        for (BindingEntry entry : (List<BindingEntry>) lookup.files) {
            if (!entry.action.equals(selected.key)) {
                shortcuts.add(entry);
            }
        }

        if (!keys.isEmpty()) {
            shortcuts.add(new BindingEntry(selected.key, keys));
        }

        runJob(new DispatchTask(this, (ArrayList) shortcuts, lookup.errorMessage, 3));
    }

    /**
     * Allows one job at a time and none after onDestroy. The list and menu are disabled before the
     * job goes to the executor, so no second action can start in the meantime.
     */
    public final void runJob(Job job) {
        if (busy || destroyed) {
            return;
        }

        busy = true;
        listView.setEnabled(false);
        showMenu();
        GameSettings.executor.execute(new BackgroundRunnable(14, this, job));
    }

    @Override
    public final void onBackPressed() {
        if (!busy) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // title_id may arrive as any Number type; a missing or non-numeric extra gives 0, which is
        // global mode.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get("title_id");
        titleId = value instanceof Number ? ((Number) value).intValue() : 0;
        sidebar = new jp.pridanex.emulator.SidebarLayout(this, getString(R.string.controls_controller_shortcuts), new ControllerShortcutsRunnable(this, 5), true);
        sidebar.backEnabled = new EnabledCheck(2, this);

        // Without a game_name extra, the title id is shown as eight uppercase hex digits:
        // 305419896 becomes 12345678, and -1 becomes FFFFFFFF.
        String title = titleId == 0
                ? getString(R.string.controller_shortcuts_desc_global)
                : getString(
                        R.string.controller_shortcuts_desc_game,
                        Objects.toString(getIntent().getStringExtra("game_name"), String.format(Locale.ROOT, "%08X", titleId)));
        sidebar.bodyLayout.addView(SettingsTransfer.createLabel(this, title, 13, -4669252, false));

        TextView rules = SettingsTransfer.createLabel(this, getString(R.string.controller_shortcuts_desc_rules), 13, -4669252, false);
        sidebar.bodyLayout.addView(rules, SettingsTransfer.createLayoutParams(this, -2, 8));

        statusView = SettingsTransfer.createLabel(this, getString(R.string.loading), 13, -4669252, false);
        sidebar.bodyLayout.addView(statusView, SettingsTransfer.createLayoutParams(this, -2, 8));

        listView = new ListView(this);
        SettingsTransfer.configureList(listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Zero height with a weight of 1 lets the list fill the space left below the text views.
        sidebar.bodyLayout.addView(
                listView,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f));
        listView.setOnItemClickListener(new ListItemClickListener3(this, 1));

        // The first job starts while the status text still shows the loading string.
        runJob(new SessionCallbacks(this));
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override public final void onResume() {
        super.onResume();
        // The main-looper Handler makes device callbacks arrive on the UI thread, the same thread
        // that calls updateRow.
        inputManager = getSystemService(android.hardware.input.InputManager.class);
        inputManager.registerInputDeviceListener(this, new android.os.Handler(android.os.Looper.getMainLooper()));
    }

    @Override public final void onPause() {
        // Pausing stops device callbacks and closes any open capture dialog.
        if (inputManager != null) inputManager.unregisterInputDeviceListener(this);
        if (dialog != null) dialog.dismiss();
        super.onPause();
    }

    @Override public final void onInputDeviceAdded(int id) { resetSelection(); }

    @Override public final void onInputDeviceRemoved(int id) { resetSelection(); }

    @Override public final void onInputDeviceChanged(int id) { resetSelection(); }

    /**
     * Any controller being added, removed or changed restarts the capture from scratch. It also
     * marks all manager entries dirty and empties pending.
     */
    public final void resetSelection() {
        if (browseState != null) {
            browseState.position = -1;
            browseState.seenIds.clear();
            browseState.loaded = false;
            browseState.items = Collections.emptyList();
            browseState.page = 1;
        }
        if (manager != null) {
            manager.markAllDirty();
        }
        pending.clear();
    }
}
