/*
 * Receives the boot video's size (kind 1) and stores its width/height ratio in the splash's
 * aspect-ratio state, so the video surface is laid out with the video's own proportions.
 */
package jp.pridanex.emulator;

public final class RatioListener {
    public final int kind;
    public final D.i0_2 aspectRatio;

    public RatioListener(int kind, D.i0_2 aspectRatio) {
        this.kind = kind;
        this.aspectRatio = aspectRatio;
    }

    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            aspectRatio.h((float) width / height);
        }
    }
}
