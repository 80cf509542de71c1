/*
 * Reads a touch-control layout from a content Uri and pairs it with the name of the layout stored
 * in the app preferences under slot value, returning both as one I1.h_2. The stream is opened
 * through the activity's content resolver, parsed by LayoutCodec.instance, and closed before the
 * preferences are read. Checked exceptions from this chain still leave a() through rethrow.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public final class ProfileLoadTask implements V1.a_2 {
    public final ControlsActivity activity;
    public final Uri uri;
    public final int value;

    public ProfileLoadTask(ControlsActivity activity, Uri uri, int value) {
        this.activity = activity;
        this.uri = uri;
        this.value = value;
    }

    @Override
    public final Object a() {
        try {
            int profileOrder = ControlsActivity.DEFAULT_SLOT;
            ControlsActivity container = activity;
            InputStream is = container.getContentResolver().openInputStream(uri);
            // openInputStream can return null for a Uri with no data, and that case fails here
            // with a UiIoException.
            if (is == null) throw new UiIoException(2131558760, new Object[]{});
            TouchLayout layout;
            try {
                layout = LayoutCodec.instance.readLayout(is);
            } catch (Throwable th) {
                // If readLayout throws, the stream and the failure both go to a.a_2.j before the
                // original throwable propagates; on success the stream is closed explicitly below.
                try {
                    throw th;
                } finally {
                    a.a_2.j(is, th);
                }
            }
            is.close();
            Context dataContext = container.dataContext;
            if (dataContext == null) {
                W1.j_2.j("dataContext");
                throw null;
            }
            ControlsSettings store = new ControlsSettings(dataContext, true);
            // value chooses which stored slot's layout name is returned with the parsed layout.
            String cached = store.getLayout(value).toToml();
            return new I1.h_2(layout, cached);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them on a().
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
