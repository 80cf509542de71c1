/*
 * Saves a slot's touch layout on demand and returns the result. invoke takes the activity's
 * dataContext and runs saveLayout, which opens a ContextResource and loads ControlsSettings. It
 * rejects the write if the stored layout no longer matches the raw values the caller read;
 * otherwise it stores the given layout after an encode and decode round trip, saves, and returns
 * the preferences.
 */
package jp.pridanex.emulator;

import android.content.Context;

import functions.ControllerFileSource;
import internal.NullChecks;
import io.ListUtil;

public final class LayoutLoader implements ControllerFileSource {

    public final int slot;
    public final TouchLayout layout;
    public final String expected;
    public final ControlsActivity controlsActivity;

    public LayoutLoader(ControlsActivity controlsActivity, int slotPosition, TouchLayout defaultLayout, String expected) {
        this.controlsActivity = controlsActivity;
        this.slot = slotPosition;
        this.layout = defaultLayout;
        this.expected = expected;
    }

    @Override
    public Object invoke() {
        Context context = controlsActivity.dataContext;
        if (context == null) {
            NullChecks.throwUninitialized("dataContext");
            throw null;
        }
        try {
            return saveLayout(context, slot, layout, expected);
        } catch (UiIoException e) {
            throw sneakyThrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static ControlsSettings saveLayout(Context context, int slotIndex, TouchLayout layout, String expectedRawValues) throws UiIoException {
        // Only slots 0 and 1 exist; any other index fails before the resource is opened.
        if (slotIndex < 0 || slotIndex >= 2) throw new IllegalArgumentException("Failed requirement.");
        ContextResource lock = new ContextResource(context);
        ControlsSettings preferences;
        try {
            preferences = new ControlsSettings(context, true);
            String currentRaw = preferences.getLayout(slotIndex).toToml();
            // Refuse to overwrite a layout that changed since it was read.
            if (!currentRaw.equals(expectedRawValues))
                throw new UiIoException(R.string.layout_changed_elsewhere);
            // The layout passes through encode and decodeLayout before it is stored, so what is
            // saved is what the codec reads back.
            preferences.setLayout(slotIndex, LayoutCodec.instance.decodeLayout(LayoutCodec.instance.encode(LayoutCodec.defaultSlotLayout(slotIndex, layout))));
            preferences.save();
        } catch (Throwable t) {
            // On failure the resource is closed with the error attached and the error is rethrown;
            // on success it is closed just before returning.
            ListUtil.closeWithCause(lock, t);
            throw t;
        }
        lock.close();
        return preferences;
    }
}
