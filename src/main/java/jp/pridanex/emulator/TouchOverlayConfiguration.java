/*
 * Immutable value holding a touch overlay layout id, the layout and its display settings. equals,
 * hashCode and toString are written field by field, so two configurations are equal exactly when
 * all eight settings match.
 */
package jp.pridanex.emulator;

public final class TouchOverlayConfiguration {
    public final boolean autoFade;
    public final boolean autoHideMenuButton;
    public final String layoutId;
    public final TouchLayout layout;
    public final boolean nativeMode;
    public final float nativeLookSensitivity;
    public final float opacity;
    public final float scale;

    /**
     * Argument order is layoutId, layout, opacity, scale, nativeMode, autoFade,
     * nativeLookSensitivity, autoHideMenuButton. The floats and booleans are positional, so
     * swapping two of the same type still compiles and silently stores the wrong setting.
     */
    public TouchOverlayConfiguration(String str, TouchLayout touchLayout, float f, float f2, boolean z, boolean z2, float f3, boolean z3) {
        W1.j_2.e(str, "layoutId");
        W1.j_2.e(touchLayout, "layout");
        this.layoutId = str;
        this.layout = touchLayout;
        this.opacity = f;
        this.scale = f2;
        this.nativeMode = z;
        this.autoFade = z2;
        this.nativeLookSensitivity = f3;
        this.autoHideMenuButton = z3;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TouchOverlayConfiguration)) {
            return false;
        }
        TouchOverlayConfiguration touchOverlayConfiguration = (TouchOverlayConfiguration) obj;
        if (!W1.j_2.a(this.layoutId, touchOverlayConfiguration.layoutId) || !W1.j_2.a(this.layout, touchOverlayConfiguration.layout)) {
            return false;
        }
        // Floats go through Float.compare rather than ==, so two NaN values count as equal, while
        // 0.0f and -0.0f do not.
        if (Float.compare(this.opacity, touchOverlayConfiguration.opacity) != 0 || Float.compare(this.scale, touchOverlayConfiguration.scale) != 0 || this.nativeMode != touchOverlayConfiguration.nativeMode || this.autoFade != touchOverlayConfiguration.autoFade) {
            return false;
        }
        if (Float.compare(this.nativeLookSensitivity, touchOverlayConfiguration.nativeLookSensitivity) != 0) {
            return false;
        }
        return this.autoHideMenuButton == touchOverlayConfiguration.autoHideMenuButton;
    }

    @Override
    public final int hashCode() {
        // Folds in all eight fields, starting from layoutId times 31 plus the layout's hash, with
        // 31 as the step multiplier throughout; this covers every field that equals checks.
        return Boolean.hashCode(this.autoHideMenuButton) + D.s_2.d(D.s_2.e(D.s_2.e(D.s_2.d(D.s_2.d((this.layout.hashCode() + (this.layoutId.hashCode() * 31)) * 31, this.opacity, 31), this.scale, 31), 31, this.nativeMode), 31, this.autoFade), this.nativeLookSensitivity, 31);
    }

    @Override
    public final String toString() {
        // Lists the fields in the same order as the constructor arguments.
        return "TouchOverlayConfiguration(layoutId=" + this.layoutId + ", layout=" + this.layout + ", opacity=" + this.opacity + ", scale=" + this.scale + ", nativeMode=" + this.nativeMode + ", autoFade=" + this.autoFade + ", nativeLookSensitivity=" + this.nativeLookSensitivity + ", autoHideMenuButton=" + this.autoHideMenuButton + ")";
    }
}
