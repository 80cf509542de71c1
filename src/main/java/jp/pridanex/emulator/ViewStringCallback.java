/*
 * Single-method callback that receives a view together with a string.
 */
package jp.pridanex.emulator;

import android.view.View;

public interface ViewStringCallback {
    void accept(View view, String text);
}
