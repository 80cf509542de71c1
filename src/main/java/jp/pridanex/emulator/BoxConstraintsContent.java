/*
 * Composes the content of a BoxWithConstraints: an optional video surface and a gradient panel.
 * The video is composed only when skipVideo is false and aspectState is below 1. Its player,
 * lifecycle binding and view factory are remembered across recompositions by reading the composer
 * slot (H) and storing a new value (c0) when the slot holds the empty sentinel or a key has
 * changed. The gradient panel appears while visibleState is true, and its graphics layer gets the
 * aspectState value through DispatchFunction kind 6.
 */
package jp.pridanex.emulator;

import android.content.Context;

import androidx.compose.foundation.layout.FillElement;

import java.util.List;

public final class BoxConstraintsContent implements V1.f_2 {
    public final boolean skipVideo;
    public final l.b_2 aspectState;
    public final androidx.lifecycle.u_2 lifecycleOwner;
    public final D.d0_2 visibleState;

    public BoxConstraintsContent(boolean skipVideo, l.b_2 aspectState, androidx.lifecycle.u_2 lifecycleOwner, D.d0_2 visibleState) {
        this.skipVideo = skipVideo;
        this.aspectState = aspectState;
        this.lifecycleOwner = lifecycleOwner;
        this.visibleState = visibleState;
    }

    @Override
    public final Object e(Object obj, Object obj2, Object obj3) {
        q.o_2 boxWithConstraints = (q.o_2) obj;
        D.q_2 composer = (D.q_2) obj2;
        int intValue = ((Number) obj3).intValue();
        // When the caller passed no change bits for the box scope, they are computed here: 4 if
        // composer.g reports it changed, 2 otherwise.
        int i = (intValue & 6) == 0 ? intValue | (composer.g(boxWithConstraints) ? 4 : 2) : intValue;
        // With the scope unchanged ((i & 19) == 18) and composer.x() true, the whole body is
        // skipped through composer.N().
        if ((i & 19) == 18 && composer.x()) {
            composer.N();
            return I1.o_2.a;
        }

        composer.S(-1118366000);
        D.Z_2 empty = D.k_2.a;
        D.d0_2 visible = this.visibleState;
        if (!this.skipVideo) {
            if (((Number) this.aspectState.c()).floatValue() < 1.0f) {
                Context context = (Context) composer.k(o0.P_2.b);
                composer.S(1849434622);
                Object cachedRatio = composer.H();
                if (cachedRatio == empty) {
                    // Starts at 16:9. RatioListener can replace it later, and the width
                    // calculation below reads it.
                    cachedRatio = new D.i0_2(16.0f / 9.0f);
                    composer.c0(cachedRatio);
                }
                D.i0_2 aspectRatio = (D.i0_2) cachedRatio;
                composer.p(false);
                composer.S(5004770);
                boolean contextChanged = composer.g(context);
                Object cachedPlayer = composer.H();
                // A new PlaybackController is built when the Context changes, so the player never
                // keeps an old context. FlagAction gets visibleState.
                if (contextChanged || cachedPlayer == empty) {
                    PlaybackController newPlayer = new PlaybackController(context, new RatioListener(1, aspectRatio), new FlagAction((D.l0_2) visible, 1));
                    composer.c0(newPlayer);
                    cachedPlayer = newPlayer;
                }

                PlaybackController player = (PlaybackController) cachedPlayer;
                composer.p(false);
                composer.S(-1633490746);
                boolean changed = composer.i(player) | composer.i(this.lifecycleOwner);
                Object controller = composer.H();
                if (changed || controller == empty) {
                    // Rebuilt when either the player or the lifecycle owner changes, then handed
                    // to D.b_2.d with both.
                    LifecycleBinding binding = new LifecycleBinding(2, this.lifecycleOwner, player);
                    composer.c0(binding);
                    controller = binding;
                }
                composer.p(false);
                D.b_2.d(player, this.lifecycleOwner, (V1.c_2) controller, composer);
                float boxWidth = boxWithConstraints.b();
                I0.f_2 width = new I0.f_2(boxWidth);
                float boxHeight = boxWithConstraints.a();
                // The width is limited so the video's height fits the box. In a 400×200 box with
                // ratio 16/9 the height-bound width is about 355.6, so width becomes 355.6 and the
                // height passed below is 355.6 / 1.778 = 200.
                float videoWidth = aspectRatio.g() * boxHeight;
                I0.f_2 heightBoundWidth = new I0.f_2(videoWidth);
                if (width.compareTo(heightBoundWidth) > 0) {
                    width = heightBoundWidth;
                }
                composer.S(5004770);
                boolean playerChanged = composer.i(player);
                Object factory = composer.H();
                if (playerChanged || factory == empty) {
                    // Kind 5 always returns the remembered player, so the embedded view is that
                    // PlaybackController.
                    DispatchFunction viewFactory = new DispatchFunction(5, player);
                    composer.c0(viewFactory);
                    factory = viewFactory;
                }
                composer.p(false);
                P.m_2 fillMaxSize = androidx.compose.foundation.layout.a_2.a.a();
                float ratio = aspectRatio.g();
                float min = width.d;
                // Both size arguments come from one width, so the frame keeps the aspect ratio.
                androidx.compose.ui.viewinterop.a_2.b((V1.c_2) factory, androidx.compose.foundation.layout.c_2.e(fillMaxSize, min, min / ratio), null, composer, 0, 4);
            }
        }

        composer.p(false);
        if ((Boolean) visible.getValue()) {
            FillElement fillMaxSize2 = androidx.compose.foundation.layout.c_2.c;

            composer.S(5004770);
            boolean aspectChanged = composer.i(this.aspectState);
            Object alpha = composer.H();
            if (aspectChanged || alpha == empty) {
                DispatchFunction alphaFunction = new DispatchFunction(6, this.aspectState);
                composer.c0(alphaFunction);
                alpha = alphaFunction;
            }
            composer.p(false);

            P.m_2 graphicsLayer = androidx.compose.ui.graphics.a_2.a(fillMaxSize2, (V1.c_2) alpha);
            W.n_2[] colorValuesArr = new W.n_2[2];
            colorValuesArr[0] = new W.n_2(W.A_2.b(-15123930));
            colorValuesArr[1] = new W.n_2(W.A_2.b(-16052723));
            List colors = J1.p_2.L(colorValuesArr);
            // Offsets packed as two float bit patterns (x in the high word, y in the low word)
            long gradientStart = (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
            // x stays 0 while y is positive infinity, so the two colors change along the vertical
            // axis only.
            long gradientEnd = (long) Float.floatToRawIntBits(0.0F) << 32
                    | 0xffffffffL & Float.floatToRawIntBits(Float.POSITIVE_INFINITY);
            W.v_2 brush = new W.v_2(colors, gradientStart, gradientEnd);
            Y1.a_2.c(androidx.compose.foundation.a_2.a(graphicsLayer, brush), null, L.k_2.d(-268088220, new AboutBoxContent(), composer), composer, 3072);
        }
        return I1.o_2.a;
    }
}
