/*
 * Runs one controls-screen action chosen by mode, reading index as a layout index, a native-touch
 * choice or an action slot depending on that mode. Modes 0 to 3 cast the target to
 * ControlsActivity and any other mode casts it to HintState, so callers must pair mode with a
 * matching target. Mode 2 returns the exported file; the others return the shared dialog result.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public final class ControlsActionTask implements V1.a_2 {
    public final int index;
    public final int mode;
    public final KeyEvent.Callback target;

    public ControlsActionTask(KeyEvent.Callback callback, int index, int mode) {
        this.mode = mode;
        this.target = callback;
        this.index = index;
    }

    @Override
    public final Object a() {
        try {
            switch (this.mode) {
                case 0:
                    ((ControlsActivity) this.target).showEditor(this.index, null);
                    return kotlin.Unit.INSTANCE;
                case 1: {
                    ControlsActivity activity = (ControlsActivity) this.target;
                    AlertDialog.Builder builder = new DialogBuilder(activity);
                    // The title embeds the layout's label, and the listener gets index and the
                    // activity so it can act on whichever of the three rows is picked.
                    builder.setTitle(activity.getString(2131558774, activity.getSlotName(this.index)))
                            .setItems(new CharSequence[]{
                                    activity.getString(2131558768),
                                    activity.getString(2131558766),
                                    activity.getString(2131558773)
                            }, new DialogClickHandler(this.index, 0, activity))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    ControlsActivity activity = (ControlsActivity) this.target;
                    Context dataContext = activity.dataContext;
                    byte[] bytes = LayoutCodec.instance.encode(new ControlsSettings(dataContext, true).getLayout(this.index));
                    File exportDir = EmulatorUtils.getTransfersDir(activity.getApplicationContext());
                    // createTempFile inserts a unique part between prefix and suffix, so repeated
                    // exports of the same layout never overwrite each other.
                    File file = File.createTempFile("touch-" + TouchLayouts.slotIds.get(this.index) + "-", ".toml", exportDir);
                    try {
                        try (FileOutputStream stream = new FileOutputStream(file)) {
                            stream.write(bytes);
                            // Syncing the descriptor pushes the bytes to storage before the file
                            // is returned.
                            stream.getFD().sync();
                        }
                        return file;
                    } catch (Exception e) {
                        // A failed write deletes the partial file, so no truncated export remains,
                        // and then rethrows the original error.
                        file.delete();
                        throw e;
                    }
                }
                case 3: {
                    int nativeTouchValue = this.index;
                    ControlsActivity controlsActivity = (ControlsActivity) this.target;
                    // Slot 0 edits the global setting: index 1 stores true, and any other value
                    // stores false.
                    if (controlsActivity.getSlotExtra() == 0L) {
                        ControlsSettings appPreferences = controlsActivity.preferences;
                        boolean enabled = nativeTouchValue == 1;
                        appPreferences.settings.put("nativeTouch", enabled);
                    } else {
                        ControlsSettings appPreferences2 = controlsActivity.preferences;
                        long slot = controlsActivity.getSlotExtra();
                        // 0 clears the per-slot override, 2 turns it on, anything else turns it off
                        Boolean override = null;
                        if (nativeTouchValue != 0) {
                            override = nativeTouchValue == 2;
                        }
                        // Per-slot overrides use a key built from the slot, kept apart from the
                        // global nativeTouch entry.
                        String key = "nativeTouch:".concat(ControlsSettings.toKeyHex(slot));
                        JSONObject settings = appPreferences2.settings;
                        if (override == null) {
                            settings.remove(key);
                        } else {
                            settings.put(key, override.booleanValue());
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
                // Any other mode runs the HintState action stored at index.
                default:
                    ((HintState) this.target).booleanPrimitives[this.index].run();
                    return kotlin.Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the file I/O escape unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable propagates unchanged and this
        // never returns normally.
        throw (T) thrown;
    }
}
