package jp.pridanex.emulator;

import java.util.ArrayList;

/**
 * Builds one of three single-choice dialogs for ControlsActivity, selected by mode: rumble
 * transport (0), custom control slot (1), or native touch (others). When a game slot is set, a
 * "Global" entry is put before the given items, so every per-game choice sits one position later.
 * The checked position is read from the preferences, and the choice goes to a
 * DialogChoiceListener2 whose mode matches the dialog.
 */
public final class ControlsDialogSupplier implements V1.a_2 {
    public final String[] items;
    public final ControlsActivity activity;
    public final int mode;

    public ControlsDialogSupplier(final ControlsActivity activity, final String[] items,
            final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final Object a() {
        final ControlsActivity acc = activity;
        String[] items = this.items;
        switch (mode) {
        case 0:
            new DialogBuilder(acc)
                    .setTitle(R.string.rumble)
                    .setSingleChoiceItems(items, acc.preferences.getRumbleTransport(),
                            new DialogChoiceListener2(activity, 2))
                    .setNegativeButton(android.R.string.cancel, null).show();
            break;
        case 1:
            int index;
            if (acc.getSlotExtra() != 0L) {
                // Prepend the global entry.
                final W1.w_2 list = new W1.w_2(0);
                final ArrayList primary = list.a;
                primary.add(acc.getString(R.string.global));
                list.b(items);
                items = (String[]) primary.toArray(new String[primary.size()]);
            }

            if (acc.getSlotExtra() == 0L) {
                // In the global view the stored "slot" value passes through v2.c_2.n before it is
                // used as the checked position.
                index = v2.c_2.n(acc.preferences.settings.optInt("slot", 0), 0, 1);
            } else {
                // A game that has no "game:<hex id>" entry checks position 0, which is Global. A
                // stored slot s checks position s + 1; for example, slot 0 checks position 1.
                index = acc.preferences.settings.has("game:".concat(
                        ControlsSettings.toKeyHex(acc.getSlotExtra()))) ? acc.preferences.getGameSlot(
                    acc.getSlotExtra()) + 1 : 0;
            }

            new DialogBuilder(acc)
                    .setTitle(R.string.custom_controls)
                    .setSingleChoiceItems(items, index,
                            new DialogChoiceListener2(activity, 1))
                    .setNegativeButton(android.R.string.cancel, null).show();
            break;
        default:
            if (acc.getSlotExtra() != 0L) {
                // Prepend the global entry.
                final W1.w_2 list = new W1.w_2(0);
                final ArrayList primary = list.a;
                primary.add(acc.getString(R.string.global));
                list.b(items);
                items = (String[]) primary.toArray(new String[primary.size()]);
            }

            final int indexC;
            if (acc.getSlotExtra() == 0L) {
                // Get the setting.
                indexC = acc.preferences.settings.optBoolean("nativeTouch", false) ? 1 : 0;
            } else {
                // See if the setting is overridden.
                final Boolean b = acc.preferences.getNativeTouchOverride(acc.getSlotExtra());
                // Per-game view: no override checks 0 (Global), false checks 1, and true checks 2.
                indexC = b == null ? 0 : !b.booleanValue() ? 1 : 2;
            }

            // Display the mode selector.
            new DialogBuilder(acc)
                    .setTitle(R.string.native_touch_header)
                    .setSingleChoiceItems(items, indexC,
                            new DialogChoiceListener2(activity, 0))
                    .setNegativeButton(android.R.string.cancel, null).show();
            break;
        }
        return I1.o_2.a;
    }
}
