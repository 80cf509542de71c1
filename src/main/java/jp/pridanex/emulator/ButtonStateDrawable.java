/*
 * Adds nothing to StateListDrawable; it only gives it a distinct type.
 */
package jp.pridanex.emulator;

import android.graphics.drawable.StateListDrawable;

public final class ButtonStateDrawable extends StateListDrawable {}
