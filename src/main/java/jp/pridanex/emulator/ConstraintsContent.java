/*
 * Composable content for BoxWithConstraints that passes a scaled density down to its content. The
 * scale comes from how the available size compares with an 832x468 reference area, so the content
 * shrinks on smaller areas but never grows.
 */
package jp.pridanex.emulator;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ConstraintsContent implements Function3 {
    public final L.e_2 content;

    public ConstraintsContent(final L.e_2 content) {
        this.content = content;
    }

    @Override
    public final Object invoke(final Object o, final Object o2, final Object o3) {
        final q.o_2 scope = (q.o_2) o;
        final D.q_2 composer = (D.q_2) o2;
        final int changed = ((Number) o3).intValue();
        Intrinsics.checkNotNullParameter(scope, "$this$BoxWithConstraints");
        if ((((changed & 6) == 0 ? changed | (composer.g(scope) ? 4 : 2) : changed) & 0x13) == 18 && composer.x()) {
            composer.N();
        } else {
            // Scale the density so the content fits a 832x468 reference area.
            final D.W0_2 localDensity = o0.f0_2.h;
            final I0.c_2 density = (I0.c_2) composer.k(localDensity);
            final float width = scope.b();
            final float height = scope.a();
            final float usableWidth = width - 0.0f - 0.0f;
            // The scale is the smaller of the width and height ratios, clamped to 0.7..1.0, and a
            // width below 1 is raised to 1. For 624x468 the scale is min(0.75, 1.0) = 0.75; a
            // width of 416 gives 0.5, which is raised to 0.7.
            final float scale = RangesKt.coerceIn(Math.min((usableWidth < 1.0f ? 1.0f : usableWidth) / 832.0f, height / 468.0f), 0.7f, 1.0f);
            final float scaledDensity = density.b() * scale;
            final float fontScale = density.l();
            D.b_2.a(localDensity.a(new I0.d_2(scaledDensity, fontScale)), L.k_2.d(1555276451, new ComposableLambda(0, this.content), composer), composer, 56);
        }
        return Unit.INSTANCE;
    }
}
