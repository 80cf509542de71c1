/*
 * Builds the about screen as a composable function. It fits the largest 16:9 box into the incoming
 * constraints and scales a logo and a column of five text lines proportionally to that box's
 * height. Every position, width and font size is a fixed fraction of width or height, so the
 * layout keeps the same proportions at any screen size. Strings are read from the context
 * resources; the version line has a fixed build string formatted into it.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.util.Arrays;

public final class AboutBoxContent implements V1.f_2 {
    @Override
    public final Object e(Object obj, Object obj2, Object obj3) {
        q.o_2 constraints = (q.o_2) obj;
        D.q_2 composer = (D.q_2) obj2;
        int changed = ((Number) obj3).intValue();
        // If bits 2 and 4 are clear in changed, 4 or 2 is ORed in depending on
        // composer.g(constraints). For example changed 16 with g false gives 18, and 18 & 0x13 is
        // 18, so with composer.x() true only composer.N() is called. Changed 0 with g true gives
        // 4, which does not match, so the content is built.
        if ((((changed & 6) == 0 ? changed | (composer.g(constraints) ? 4 : 2) : changed) & 0x13) == 18 && composer.x()) {
            composer.N();
        } else {
            I0.c_2 density = (I0.c_2) composer.k(o0.f0_2.h);
            float availableWidth = constraints.b();
            I0.f_2 maxWidth = new I0.f_2(availableWidth);
            float heightAsWidth = constraints.a() * 1.7777778F;
            I0.f_2 widthForHeight = new I0.f_2(heightAsWidth);
            // Fit a 16:9 box into the available space.
            float width = (maxWidth.compareTo(widthForHeight) > 0 ? widthForHeight : maxWidth).d;
            float height = width / 1.7777778F;
            // The logo height is a product of fixed fractions of the box height. The column starts
            // a fixed fraction of the height down, and its width and side padding are fractions of
            // the width.
            float logoHeight = 0.32592592F * height * 0.946F * 0.76F;
            float columnOffset = height * 0.17777778F;
            float columnWidth = width * 0.7916667F;
            float columnPadding = width * 0.029166667F;
            // Text sizes are fractions of the height converted through the current density. At a
            // height of 1080, the title comes from 0.05 × 1080 = 54 and the note lines from 0.0222
            // × 1080 ≈ 24.
            long titleSize = density.x(0.05F * height);
            long subtitleSize = density.x(0.031481482F * height);
            long versionSize = density.x(0.024074074F * height);
            long noteSize = density.x(0.022222223F * height);
            a0.b_2 logo = v2.c_2.E(2131099716, composer);
            D.D_2 configurationLocal = o0.P_2.a;
            composer.k(configurationLocal);
            D.W0_2 contextLocal = o0.P_2.b;
            String logoDescription = ((Context) composer.k(contextLocal)).getResources().getString(2131559621);
            l0.B_2 contentScale = l0.h_2.a;
            androidx.compose.foundation.layout.a_2 boxScope = androidx.compose.foundation.layout.a_2.a;
            // The logo is placed inside the box scope at an offset proportional to the height and
            // sized to logoHeight.
            v2.k_2.a(logo, logoDescription,
                    androidx.compose.foundation.layout.c_2.d(androidx.compose.foundation.layout.b_2.a(boxScope.a(),
                    -0.17407407F * height), logoHeight), null, contentScale, 0.0F, composer, 24576, 104);
            P.c_2 alignment = P.b_2.q;
            P.m_2 columnModifier = androidx.compose.foundation.layout.b_2.c(androidx.compose.foundation.layout.c_2.g(androidx.compose.foundation.layout.b_2.a(boxScope.a(),
                    columnOffset), columnWidth), columnPadding, 0);
            q.e_2 arrangement = q.h_2.a;
            q.q_2 columnPolicy = q.p_2.a(alignment, composer, 48);
            int keyHash = composer.P;
            D.p0 localMap = composer.m();
            P.m_2 materializedModifier = P.o_2.b(composer, columnModifier);
            n0.f_2.c.getClass();
            n0.v_2 nodeFactory = n0.e_2.b;
            composer.V();
            // composer.O_3 selects between composer.l(nodeFactory) and composer.f0() before the
            // column's policy, locals and modifier are applied through D.b_2.q.
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.f0();
            }
            D.b_2.q(composer, n0.e_2.e, columnPolicy);
            D.b_2.q(composer, n0.e_2.d, localMap);
            n0.d_2 setKeyHash = n0.e_2.f;
            // The key hash is written through D.s_2.v when composer.O_3 is set or when the stored
            // value differs from keyHash.
            if (composer.O_3 || !W1.j_2.a(composer.H(), keyHash)) {
                D.s_2.v(keyHash, composer, keyHash, setKeyHash);
            }
            D.b_2.q(composer, n0.e_2.c, materializedModifier);
            composer.k(configurationLocal);
            A.Z_2.b(((Context) composer.k(contextLocal)).getResources().getString(2131559623), null, W.A_2.b(-854541), titleSize, A0.n_2.i,
                    s1.u_2.w(0), new H0.k_2(3), 0L, 0, false, 0, 0, null, composer, 12779904, 0, 130386);
            composer.k(configurationLocal);
            String subtitle = ((Context) composer.k(contextLocal)).getResources().getString(2131559624);
            long subtitleColor = W.A_2.b(-4669252);
            A0.n_2 subtitleWeight = A0.n_2.h;
            long subtitleSpacing = s1.u_2.w(0);
            // Each line below the title has its top padding set to its own fraction of the height,
            // which keeps the vertical spacing proportional.
            A.Z_2.b(subtitle, androidx.compose.foundation.layout.b_2.d(0.0F, 0.0018518518F * height, 13), subtitleColor, subtitleSize, subtitleWeight, subtitleSpacing,
                    new H0.k_2(3), 0L, 0, false, 0, 0, null, composer, 12779904, 0, 130384);
            Object[] versionArgs = {"0.6.6+1c45825e5.11658"};
            composer.k(configurationLocal);
            // Arrays.copyOf creates a one-element argument array that is passed to the resource
            // format.
            String version = ((Context) composer.k(contextLocal)).getResources().getString(2131559625, Arrays.copyOf(versionArgs, 1));
            long versionColor = W.A_2.b(-854541);
            long versionSpacing = s1.u_2.w(0);
            A.Z_2.b(version, androidx.compose.foundation.layout.b_2.d(0.0F, 0.018518519F * height, 13), versionColor, versionSize, null, versionSpacing,
                    new H0.k_2(3), 0L, 0, false, 0, 0, null, composer, 12583296, 0, 130416);
            composer.k(configurationLocal);
            String firstNote = ((Context) composer.k(contextLocal)).getResources().getString(2131559620);
            long firstNoteColor = W.A_2.b(-4669252);
            long firstNoteSpacing = s1.u_2.w(0);
            A.Z_2.b(firstNote, androidx.compose.foundation.layout.b_2.d(0.0F, 0.009259259F * height, 13), firstNoteColor, noteSize, null, firstNoteSpacing,
                    new H0.k_2(3), 0L, 0, false, 0, 0, null, composer, 12583296, 0, 130416);
            composer.k(configurationLocal);
            String secondNote = ((Context) composer.k(contextLocal)).getResources().getString(2131559622);
            long secondNoteColor = W.A_2.b(-4669252);
            long secondNoteSpacing = s1.u_2.w(0);
            A.Z_2.b(secondNote, androidx.compose.foundation.layout.b_2.d(0.0F, 0.0037037036F * height, 13), secondNoteColor, noteSize, null, secondNoteSpacing,
                    new H0.k_2(3), 0L, 0, false, 0, 0, null, composer, 12583296, 0, 130416);
            // Closes the column that was opened above; every path through the else branch must
            // reach this call.
            composer.p(true);
        }
        return I1.o_2.a;
    }
}
