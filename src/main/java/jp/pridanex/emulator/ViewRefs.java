/*
 * Holds an icon and a label view through weak references, so this holder doesn't keep them alive;
 * either get may return null later.
 */
package jp.pridanex.emulator;

import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class ViewRefs {
    public final WeakReference<ImageView> iconRef;
    public final WeakReference<TextView> labelRef;
    public ViewRefs(ImageView icon, TextView label) {
        this.iconRef = new WeakReference<ImageView>(icon);
        this.labelRef = new WeakReference<TextView>(label);
    }
}
