/*
 * Click listener of several settings screens; kind picks the branch and the types of a, b and c.
 * 0 artwork mode picker (ArtworkSettingsActivity, mode names, the row showing the mode); 1 value
 * picker of a driver option (DriverOptionsActivity, option name, current value); 2 menu of an
 * installed driver (DriversActivity, TimestampedPair, installed DriverEntry by id); 3 the Browse
 * button of a path setting, which asks for a file or a folder (GameSettingsActivity, the path
 * field, the setting row); 5 save of the game settings (GameSettingsActivity, the confirm dialog,
 * its status label); 6 add-repository dialog of the patches page (PatchesActivity, the name field,
 * the dialog); 7 neutral button that closes its dialog and runs an action (the dialog, its
 * activity, the action); 8 the profile button of the TV tab bar (TvTabBar, host activity, action).
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class FolderClickListener implements View.OnClickListener {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public FolderClickListener(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** The Browse button of a path setting (kind 3). */
    public FolderClickListener(GameSettingsActivity activity, EditText field, String[] setting) {
        this(activity, field, setting, 3);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ArtworkSettingsActivity activity = (ArtworkSettingsActivity) a;
                String[] modes = (String[]) b;
                new DialogBuilder(activity).setTitle(R.string.title_settings_artwork)
                        .setSingleChoiceItems(modes, CoverArtCache.getArtworkSetting(activity),
                                new DialogClickListener3(activity, c, modes, 2))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 1: {
                DriverOptionsActivity activity = (DriverOptionsActivity) a;
                String option = (String) b;
                // The first entry resets the option to the driver default (null).
                ArrayList<Object> values = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                values.add(null);
                labels.add(activity.getString(R.string.activity_driver_options_reset));
                Object defaultValue = DriverOptions.defaultSettings.get(option);
                if (defaultValue instanceof Boolean) {
                    values.add(true);
                    values.add(false);
                } else {
                    int min = DriverOptions.minValue(option);
                    int max = DriverOptions.maxValue(option);
                    if (option.endsWith("_mb")) {
                        // Sizes are offered in powers of two between the bounds.
                        for (int size = Integer.highestOneBit(Math.max(1, min)); size <= max; size <<= 1) {
                            if (size >= min) values.add(size);
                        }
                    } else {
                        for (int value = min; value <= max; value++) values.add(value);
                    }
                }
                int checked = 0;
                for (int i = 1; i < values.size(); i++) {
                    labels.add(activity.formatValue(values.get(i), option));
                    if (values.get(i).equals(c)) checked = i;
                }
                new DialogBuilder(activity).setTitle(activity.labelFor(option))
                        .setSingleChoiceItems(labels.toArray(new String[0]), checked,
                                new DialogClickListener3(activity, option, values, 8))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 2: {
                DriversActivity activity = (DriversActivity) a;
                TimestampedPair driver = (TimestampedPair) b;
                if (activity.busy) {
                    return;
                }
                // The rows match DialogClickListener3 mode 9: 0 test, 1 options, 2 details.
                String[] rows = {activity.getString(R.string.drivers_test),
                        activity.getString(R.string.activity_driver_options_title), driver.value};
                new DialogBuilder(activity).setTitle(driver.value)
                        .setItems(rows, new DialogClickListener3(activity, ((HashMap) c).get(driver.label), driver, 9))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 3: {
                GameSettingsActivity activity = (GameSettingsActivity) a;
                // Row 0 picks a file, row 1 a folder (DialogClickListener3 mode 10).
                String[] rows = {activity.getString(R.string.metadata_choose_file),
                        activity.getString(R.string.metadata_choose_folder)};
                new DialogBuilder(activity).setTitle(R.string.guest_folder_browse)
                        .setItems(rows, new DialogClickListener3(activity, b, c, 10))
                        .setNegativeButton(android.R.string.cancel, null).show();
                return;
            }
            case 5: {
                GameSettingsActivity activity = (GameSettingsActivity) a;
                // A null key saves the whole settings session (ActionTask2 mode 0).
                if (!activity.busy) {
                    activity.startBackgroundWork((AlertDialog) b, (TextView) c, null, null);
                }
                return;
            }
            case 6: {
                PatchesActivity activity = (PatchesActivity) a;
                EditText input = (EditText) b;
                try {
                    activity.store.addRepository(input.getText().toString());
                } catch (UiArgumentException e) {
                    input.setError(DialogUtils.describeError(activity, e));
                    return;
                }
                ((AlertDialog) c).dismiss();
                activity.startRefresh(true);
                return;
            }
            case 7:
                ((AlertDialog) a).dismiss();
                ((Runnable) c).run();
                return;
            default:
                if (c != null) {
                    ((Runnable) c).run();
                }
        }
    }
}
