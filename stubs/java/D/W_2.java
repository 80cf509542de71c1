/* Stands in for an obfuscated outside class the performance boost builds once from the activity
 * and a frame counter; it only keeps both for the code that receives it. */
package D;

import android.content.Context;

import java.util.function.IntSupplier;

public final class W_2 {
    public final Context a;
    public final IntSupplier b;

    public W_2(Context context, IntSupplier frames) {
        this.a = context;
        this.b = frames;
    }
}
