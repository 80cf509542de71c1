/*
 * Pairs an Android Context with a title id; both are fixed at construction.
 */
package jp.pridanex.emulator;

import android.content.Context;

public final class TitleContext {
    public final int titleId;
    public final Context context;

    public TitleContext(Context context, int titleId) {
        this.titleId = titleId;
        this.context = context;
    }
}
