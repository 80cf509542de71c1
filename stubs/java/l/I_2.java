/* Stands in for the obfuscated androidx.compose.animation.core.TweenSpec: an animation lasting a
 * (ms) that eases with b, starting without delay. */
package l;

public final class I_2 {
    public final int a;
    public final r_2 b;

    public I_2(int durationMillis, r_2 easing) {
        this.a = durationMillis;
        this.b = easing;
    }
}
