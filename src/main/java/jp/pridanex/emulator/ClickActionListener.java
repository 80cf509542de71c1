/*
 * Dispatches a view click to one of twelve actions, chosen by the action id given at construction,
 * and casts the target object to the type that action expects. Each branch works through the
 * target's own fields and methods, mostly refreshing a list, opening a dialog or starting another
 * screen. Any id without its own case falls to the default branch, which treats the target as an
 * EditText and clears it. The cast happens only when the view is clicked, so a listener built with
 * an id and a target of mismatched type fails with ClassCastException on click, not when it is
 * created.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener that runs one of several actions on its target, chosen by the action id.
 */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 11 have named cases below, and every other value
     * reaches the default branch.
     */
    public final int action;
    /**
     * Object the chosen action works on. Its runtime type must match the cast in that action's
     * branch.
     */
    public final Object target;

    public ClickActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    private static final int ACTION_DEFERRED_UI_TASK_RUN = 11;
    private static final int ACTION_SETTINGS_LIST_SHOW_EXTERNAL_OVERRIDES = 2;
    private static final int ACTION_DRIVER_OPTIONS_CLEAR_OPTIONS = 3;
    private static final int ACTION_EMULATOR_ACTIVITY_REFRESH_OVERLAY = 4;
    private static final int ACTION_OFFLINE_ACHIEVEMENTS_GO_BACK = 8;
    private static final int ACTION_SETTINGS_EDIT_ACTIVITY_SAVE_SETTINGS = 0;
    private static final int ACTION_GAME_CARD_VIEW_SHOW_MENU = 7;
    private static final int ACTION_CONTROLLER_OVERLAY_VIEW_DISMISS = 1;
    private static final int ACTION_PROFILE_SLOT_VIEW_SHOW_SLOT_MENU = 6;
    private static final int ACTION_QUICK_FAVORITES_ACTIVITY_RELOAD = 9;
    private static final int ACTION_GAME_INFO_ACTIVITY_OPEN_GAME_METADATA = 5;
    private static final int ACTION_RUMBLE_TEST_ACTIVITY_SELECT_TARGET = 10;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case ACTION_DEFERRED_UI_TASK_RUN: ((Runnable) target).run(); break;
            case ACTION_SETTINGS_LIST_SHOW_EXTERNAL_OVERRIDES: {
                CompatibilityActivity a = (CompatibilityActivity) target;
                // The game is cleared before the reload so the rebuilt list shows all games.
                a.reportGame = null;
                a.reloadContent();
                return;
            }
            case ACTION_DRIVER_OPTIONS_CLEAR_OPTIONS: {
                DriverOptionsActivity a = (DriverOptionsActivity) target;
                // Each default option key is reset by writing null for this title and driver, then
                // the option list is rebuilt. An exception from any write or from populateOptions
                // stops the loop and goes to showError, and keys already written stay reset.
                try {
                    for (String key : (Set<String>) DriverOptions.defaultSettings.keySet())
                        a.valueSource.setOptionWithFiles(a.titleId, a.driver.id, key, null);
                    a.populateOptions();
                } catch (Exception e) {
                    a.showError(e);
                }
                return;
            }
            case ACTION_EMULATOR_ACTIVITY_REFRESH_OVERLAY: ((EmulatorActivity) target).refreshOverlay(); return;
            case ACTION_OFFLINE_ACHIEVEMENTS_GO_BACK: {
                OfflineAchievementsActivity a = (OfflineAchievementsActivity) target;
                // mode picks the screen to return to: 0 shows the profiles, 1 shows the titles of
                // the current profile, and any other value reopens the selected title.
                if (a.mode == 0) a.showProfiles();
                else if (a.mode == 1) a.showTitlesFor(a.profile);
                else a.openTitle(a.selectedTitle);
                return;
            }
            case ACTION_GAME_CARD_VIEW_SHOW_MENU: {
                GameCardView v = (GameCardView) target;
                v.host.showGameMenu(v.model);
                return;
            }
            case ACTION_SETTINGS_EDIT_ACTIVITY_SAVE_SETTINGS: {
                GameSettingsActivity a = (GameSettingsActivity) target;
                // Nothing happens while the activity is busy or has no settings loaded.
                if (!a.busy && a.gameSettings != null) {
                    // Empty label with 20 dp of padding on each side, placed as the dialog's
                    // custom view below the message.
                    final TextView label =
                            SettingsTransfer.createLabel(a, "", 13, 0xffffb4ab, false);
                    label.setPadding(SettingsTransfer.dpToPx(a, 20.0f), 0, SettingsTransfer.dpToPx(a, 20.0f), 0);
                    // The message depends on whether the global scope or a single game's settings
                    // are being saved.
                    final AlertDialog dialog =
                            new DialogBuilder(a)
                                    .setTitle(R.string.xenia_game_settings_save_confirm_title)
                                    .setMessage(
                                            a.isGlobalScope
                                                    ? R.string
                                                            .xenia_game_settings_save_confirm_message_global
                                                    : R.string.xenia_game_settings_save_confirm_message)
                                    .setView(label)
                                    .setPositiveButton(R.string.xenia_common_save, null)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                    // The show listener receives the activity, the dialog and the label. It is
                    // attached before show() so that it runs when the dialog appears.
                    dialog.setOnShowListener(
                            new DialogShowListener2(a, dialog, label, 0));
                    dialog.show();
                }
                return;
            }
            case ACTION_CONTROLLER_OVERLAY_VIEW_DISMISS: ((HintState) target).closeMenu(); return;
            case ACTION_PROFILE_SLOT_VIEW_SHOW_SLOT_MENU: {
                ProfileSlotView v = (ProfileSlotView) target;
                v.host.showGameMenu(v.slot);
                return;
            }
            case ACTION_QUICK_FAVORITES_ACTIVITY_RELOAD: {
                QuickFavoritesActivity a = (QuickFavoritesActivity) target;
                // The folder is read only when canInteract allows a reload, and it is then handed
                // to the TaskRunner.
                if (a.canInteract()) {
                    String folder = a.favorites.label;
                    a.reload(new TaskRunner(20, a, folder));
                }
                return;
            }
            case ACTION_GAME_INFO_ACTIVITY_OPEN_GAME_METADATA: {
                GameInfoActivity a = (GameInfoActivity) target;
                // The selected game's uuid is passed to the metadata screen as the game_id extra.
                a.startActivity(new Intent(a, MetadataActivity.class).putExtra("game_id", a.selectedGame.uuid));
                return;
            }
            case ACTION_RUMBLE_TEST_ACTIVITY_SELECT_TARGET: {
                RumbleTestActivity a = (RumbleTestActivity) target;
                // stopRumble and updateTargets run before a.devices is read. No dialog opens when
                // the resulting list is empty.
                a.stopRumble();
                a.updateTargets();
                final List<RumbleTestTarget> items = J1.o_2.o0((Iterable) a.mTargets);
                if (!items.isEmpty()) {
                    ArrayList<String> labels = new ArrayList<String>(J1.q_2.Q(items));
                    for (RumbleTestTarget item : items) {
                        // System targets show a localized label and others show their own name.
                        // Labels keep the same order as items, so a chosen index maps back to its
                        // target.
                        labels.add(
                                item.system
                                        ? a.getString(R.string.xenia_rumble_test_target_system)
                                        : item.name);
                    }
                    // Index of the first item whose id equals targetName, compared null-safely.
                    // For ids a, b, c and targetName b it becomes 1. It stays -1, leaving no row
                    // checked, when nothing matches.
                    int checked = -1;
                    for (int i = 0; i < items.size(); i++) {
                        if (Intrinsics.areEqual(items.get(i).id, a.targetName)) {
                            checked = i;
                            break;
                        }
                    }
                    // The choice listener gets the same items list, so the picked index resolves
                    // to its target.
                    new DialogBuilder(a)
                            .setTitle(R.string.xenia_rumble_test_choose_target)
                            .setSingleChoiceItems(
                                    (CharSequence[]) labels.toArray(new String[0]),
                                    checked,
                                    new DialogClickListener4(24, a, items))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
                return;
            }
            default: {
                // Every id without its own case, including negative values and values above 11,
                // clears the target EditText.
                EditText f = (EditText) target;
                SettingsTransfer.clearText(f);
                return;
            }
        }
    }
}
