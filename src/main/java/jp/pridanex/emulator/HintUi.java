/*
 * Composable hint functions. HintBanner renders its content through ComposeViewKt.renderView.
 * HintList remembers a HintEffect built from the hint items, an optional AlertDialog target and
 * the current activity's navigation view, then renders its content through
 * OverlayHost.renderOverlay. Both store a restart object holding their original arguments on the
 * scope that composer.r() returns.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

public abstract class HintUi {

    /**
     * Created once, when the class loads, and shared by every caller.
     */
    public static final D.W0_2 hintShape;

    static {
        DefaultLambda provider = new DefaultLambda(3);
        hintShape = new D.W0_2(provider);
    }

    public static final void HintBanner(L.e_2 content, D.q_2 composer, int changed) {
        composer.T(796392450);
        // Skip when the arguments are unchanged and the composer allows skipping.
        if ((changed & 3) == 2 && composer.x()) {
            composer.N();
        } else {
            ComposeViewKt.renderView(
                    L.k_2.d(-617000264, new ComposableLambda(1, content), composer),
                    composer,
                    6);
        }
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new TransferFunction(content, changed, 2);
        }
    }

    public static final void HintList(List items,
            V1.c_2 onHintAction,
            AlertDialog target,
            L.e_2 content, D.q_2 composer, int changed, int defaults) {
        composer.T(1595416100);
        // Each argument adds one bit of a pair, chosen by composer.i: 4 or 2 for items, and 32 or
        // 16 for onHintAction. A defaulted target (bit 4 of defaults) adds 0x180; otherwise the
        // target adds 256 or 128.
        int dirty = (composer.i(items) ? 4 : 2) | changed | (composer.i(onHintAction) ? 32 : 16);
        int targetDefault = defaults & 4;
        int dirty1;
        if (targetDefault != 0) {
            dirty1 = dirty | 0x180;
        } else {
            dirty1 = dirty | (composer.i(target) ? 256 : 128);
        }
        // Skipping needs the masked value 1170, meaning bits 2, 16, 128 and 1024 set and bit 1
        // clear. Above, bits 2, 16 and 128 come only from the unchanged-argument case, while bit
        // 1024 can come only from changed.
        if ((dirty1 & 0x493) == 1170 && composer.x()) {
            composer.N();
        } else {
            SidebarLayout navigationView = null;
            // With a defaulted target, the passed dialog is ignored and null is used.
            if (targetDefault != 0) {
                target = null;
            }
            Activity activity = DialogStack.findActivity((Context) composer.k(o0.P_2.b));
            TvAwareActivity tvActivity;
            if (activity instanceof TvAwareActivity) {
                tvActivity = (TvAwareActivity) activity;
            } else {
                tvActivity = null;
            }
            if (tvActivity != null) {
                navigationView = tvActivity.navigationView;
            }
            // A target exists when either the dialog or the activity's navigation view is present;
            // the rendered content receives this flag.
            boolean hasTarget = target != null || navigationView != null;
            composer.S(-1224400529);
            boolean invalid = composer.i(items) | (dirty1 & 0x70) == 32 | composer.i(target)
                    | composer.i(navigationView);
            Object effect = composer.H();
            // Recreate the remembered effect only when one of its inputs changed.
            if (invalid || effect == D.k_2.a) {
                effect = new HintEffect(items, target, navigationView, onHintAction);
                composer.c0(effect);
            }
            V1.a_2 onEffect = (V1.a_2) effect;
            composer.p(false);
            D.b_2.g(onEffect, composer);
            EmulatorUtils.renderOverlay(
                    L.k_2.d(1116959730, new HintListContent(hasTarget, content, items, onHintAction), composer),
                    composer,
                    6);
        }
        // The possibly nulled target is captured, so the restart object gets the value actually
        // used.
        AlertDialog target1 = target;
        D.v0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new HintListRestart(items, onHintAction, target1, content, changed, defaults);
        }
    }

}
